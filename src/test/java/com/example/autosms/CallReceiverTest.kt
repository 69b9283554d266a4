/*
 * Drives CallReceiver under Robolectric and checks what the shadowed SmsManager last sent, which
 * notifications were posted, or which settings were stored. The receiver reads the call log
 * through CallLogProvider, which answers every query with the companion's row. Each test sets that
 * row with endCall just before that call's idle-state broadcast, so every broadcast sees its own
 * row. The setup first registers the provider and a binder-backed SMS service, so sending and
 * message splitting work in the JVM.
 */
package com.example.autosms

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.provider.CallLog
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class CallReceiverTest {
    /** The call log, answering every query with [row]: number, type and duration. */
    class CallLogProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * MatrixCursor takes its columns from the projection, and addRow needs one value per
         * column. CallReceiver asks for NUMBER, TYPE and DURATION, so row holds those three values
         * in that order. Selection and sort order are ignored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { addRow(row) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Robolectric creates the provider instance, and the test never holds it, so the shared
         * row lives in the companion. It stays empty until endCall fills it.
         */
        var row = arrayOf<Any>()
        const val NUMBER = "01012345678"
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sms get() = shadowOf(app.getSystemService(SmsManager::class.java))

    @Before
    fun standInThePhone() {
        // Registered under CallLog.AUTHORITY, so the receiver's CallLog.Calls.CONTENT_URI query
        // reaches CallLogProvider.
        Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        // The phone's SMS service, which SmsManager.divideMessage needs.
        val iSms = Class.forName("com.android.internal.telephony.ISms")
        val binder = Binder()
        // Every ISms method is answered by its return type: this binder for IBinder, 1 for an int,
        // false for a boolean, and null for anything else.
        val service = Proxy.newProxyInstance(iSms.classLoader, arrayOf(iSms)) { _, method, _ ->
            when (method.returnType) {
                IBinder::class.java -> binder
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        } as IInterface
        // With attachInterface, queryLocalInterface on this binder hands back the proxy itself, so
        // callers use it directly without a remote call.
        binder.attachInterface(service, iSms.name)
        @Suppress("UNCHECKED_CAST")
        ShadowServiceManager.addBinderService("isms", iSms as Class<IInterface>, service)
    }

    /**
     * The duration defaults to 0, which is what missed and rejected rows carry. A 0 on an outgoing
     * row means an unanswered call.
     */
    private fun endCall(type: Int, duration: Long = 0) {
        row = arrayOf(NUMBER, type, duration)
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        // The broadcast is delivered on the main looper, so idling it runs onReceive before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun missedCallSendsTheMissedTemplateToTheCaller() {
        endCall(CallLog.Calls.MISSED_TYPE)
        assertEquals(NUMBER, sms.lastSentTextMessageParams.destinationAddress)
        assertEquals(TemplateStore(app).templateFor(CallTrigger.MISSED), sms.lastSentTextMessageParams.text)
    }

    @Test
    fun eachCallTypeSendsItsTriggersTemplate() {
        // Only triggerMissed is on by default, as the last test shows, so the other three triggers
        // are switched on first.
        SettingsStore(app).apply { triggerEnded = true; triggerRejected = true; triggerOutgoing = true }
        // Outgoing with 0 s maps to OUTGOING and with 30 s to ENDED, and incoming also maps to
        // ENDED. lastSentTextMessageParams keeps only the newest message, so each check follows
        // its own endCall.
        for ((type, duration, trigger) in listOf(
            Triple(CallLog.Calls.MISSED_TYPE, 0L, CallTrigger.MISSED),
            Triple(CallLog.Calls.REJECTED_TYPE, 0L, CallTrigger.REJECTED),
            Triple(CallLog.Calls.OUTGOING_TYPE, 0L, CallTrigger.OUTGOING),
            Triple(CallLog.Calls.OUTGOING_TYPE, 30L, CallTrigger.ENDED),
            Triple(CallLog.Calls.INCOMING_TYPE, 30L, CallTrigger.ENDED),
        )) {
            endCall(type, duration)
            assertEquals(TemplateStore(app).templateFor(trigger), sms.lastSentTextMessageParams.text)
        }
    }

    @Test
    fun templateLongerThanOneSmsGoesAsMultipart() {
        // "Call me back. " is 14 characters, so 30 repeats make 420, more than one SMS holds. The
        // text must therefore go out as several parts and not as one message.
        TemplateStore(app).setTemplate(CallTrigger.MISSED, "Call me back. ".repeat(30))
        endCall(CallLog.Calls.MISSED_TYPE)
        assertTrue(sms.lastSentMultipartTextMessageParams.parts.size > 1)
        assertNull(sms.lastSentTextMessageParams)
    }

    @Test
    fun notifyModePostsANotificationThatOpensTheSmsApp() {
        SettingsStore(app).sendMode = SendMode.NOTIFY
        endCall(CallLog.Calls.MISSED_TYPE)
        assertNull(sms.lastSentTextMessageParams)
        // single() also fails if more or fewer than one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(NUMBER, shadowOf(notification).contentTitle)
        // savedIntent is the intent wrapped by the notification's PendingIntent, that is, what a
        // tap would start.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_SENDTO, tap.action)
        assertEquals("smsto:$NUMBER", tap.dataString)
        assertEquals(TemplateStore(app).templateFor(CallTrigger.MISSED), tap.getStringExtra("sms_body"))
    }

    @Test
    fun offTriggerAndBlankTemplateSendNothing() {
        // An incoming 30 s call maps to ENDED, which is off by default, so nothing is sent. The
        // MISSED call after it hits the blank template, so the one assertNull covers both cases.
        endCall(CallLog.Calls.INCOMING_TYPE, 30)
        TemplateStore(app).setTemplate(CallTrigger.MISSED, "")
        endCall(CallLog.Calls.MISSED_TYPE)
        assertNull(sms.lastSentTextMessageParams)
    }

    @Test
    fun settingsDefaultsAndUnknownSendMode() {
        val settings = SettingsStore(app)
        assertTrue(settings.triggerMissed)
        assertFalse(settings.triggerEnded || settings.triggerRejected || settings.triggerOutgoing)
        // commit writes synchronously, so the next read of sendMode sees the unknown value "LATER"
        // and must fall back to AUTO.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("send_mode", "LATER").commit()
        assertEquals(SendMode.AUTO, settings.sendMode)
    }
}
