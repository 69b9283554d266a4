package com.example.autosms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.CallLog
import android.telephony.TelephonyManager

/**
 * Starts the auto-reply: when the phone goes back to idle after a call, reads the newest call-log row
 * and, if its trigger is on, sends that trigger's template to the row's number in the chosen send mode.
 */
class CallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE) != TelephonyManager.EXTRA_STATE_IDLE) return
        val (number, trigger) = lastCall(context) ?: return
        val settings = SettingsStore(context)
        val on = when (trigger) {
            CallTrigger.MISSED -> settings.triggerMissed
            CallTrigger.ENDED -> settings.triggerEnded
            CallTrigger.REJECTED -> settings.triggerRejected
            CallTrigger.OUTGOING -> settings.triggerOutgoing
        }
        if (!on) return
        val message = TemplateStore(context).templateFor(trigger)
        // SmsManager throws on an empty text, so a blank template sends nothing.
        if (message.isBlank()) return
        when (settings.sendMode) {
            SendMode.AUTO -> SmsSender.sendAuto(context, number, message)
            SendMode.NOTIFY -> SmsSender.notifyForSend(context, number, message)
        }
    }

    /** The newest call's number and trigger, or null when there is none or it is of another type. */
    private fun lastCall(context: Context): Pair<String, CallTrigger>? =
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION),
            null,
            null,
            "${CallLog.Calls.DATE} DESC",
        )?.use { row ->
            if (!row.moveToFirst()) return null
            val trigger = when (row.getInt(1)) {
                CallLog.Calls.MISSED_TYPE -> CallTrigger.MISSED
                CallLog.Calls.REJECTED_TYPE -> CallTrigger.REJECTED
                // An outgoing call that lasted 0 seconds was not answered.
                CallLog.Calls.OUTGOING_TYPE -> if (row.getLong(2) == 0L) CallTrigger.OUTGOING else CallTrigger.ENDED
                CallLog.Calls.INCOMING_TYPE -> CallTrigger.ENDED
                else -> return null
            }
            row.getString(0)?.let { it to trigger }
        }
}
