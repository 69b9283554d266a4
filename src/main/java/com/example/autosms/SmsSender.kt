package com.example.autosms

import android.content.Context
import android.os.Build
import android.telephony.SmsManager

/**
 * Sends the auto-reply SMS, split into multiple parts when the text is too long for one.
 */
object SmsSender {

    @Suppress("UNUSED_PARAMETER")
    fun notifyForSend(context: Context, phone: String, message: String) {
        // No-op.
    }

    fun sendAuto(context: Context, phone: String, message: String) {
        val manager = smsManager(context)
        // divideMessage splits by the per-message limit of the text's encoding. No sent or
        // delivery intents are passed, so results are not reported.
        val parts = manager.divideMessage(message)
        if (parts.size <= 1) {
            manager.sendTextMessage(phone, null, message, null, null)
        } else {
            manager.sendMultipartTextMessage(phone, null, parts, null, null)
        }
    }

    /**
     * From Android 12 the manager comes from the context; older versions use the default instance.
     */
    @Suppress("DEPRECATION")
    private fun smsManager(context: Context): SmsManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
        } else {
            SmsManager.getDefault()
        }
}
