package com.example.autosms

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.SmsManager
import androidx.core.app.NotificationCompat

/**
 * Sends the auto-reply SMS, split into multiple parts when the text is too long for one.
 */
object SmsSender {

    /**
     * Posts a notification that, on a tap, opens the SMS app with [message] filled in for [phone].
     */
    fun notifyForSend(context: Context, phone: String, message: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            manager.createNotificationChannel(NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val compose = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", message)
        val tap = PendingIntent.getActivity(
            context,
            phone.hashCode(),
            compose,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(phone)
            .setContentText(message)
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        // One notification per number, so a newer reply to the same number replaces the older.
        manager.notify(phone.hashCode(), notification)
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

    private const val CHANNEL = "auto_reply"
}
