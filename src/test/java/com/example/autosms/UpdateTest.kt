/*
 * Tests the update flow end to end. LocalServer serves a manifest JSON, and MainActivity fetches
 * it off the main thread and shows an AlertDialog. The tests click the dialog's buttons and check
 * each outcome: the dialog closes, the activity finishes, the unknown-sources settings screen
 * opens, or an APK downloads and is handed to the installer. parseManifest and isUpdateAvailable
 * are also checked directly on sample JSON.
 */
package com.example.autosms

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Before
    fun routeHttpsHere() = LocalServer.reset()

    private fun serveManifest(json: String) {
        LocalServer.responses["/updates.example/update.json"] = json.toByteArray()
    }

    private fun startWithDialog(): Pair<MainActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The manifest arrives on IO threads, so the looper is idled until a dialog is showing.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        // Idling runs whatever the click handler posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Serves a versionCode 2 manifest and the given APK bytes, empty by default, then taps the
     * positive button.
     */
    private fun tapUpdateNow(canInstall: Boolean, apk: ByteArray = ByteArray(0)): MainActivity {
        serveManifest("""{"versionCode":2,"versionName":"2.0","apkUrl":"https://updates.example/app.apk"}""")
        LocalServer.responses["/updates.example/app.apk"] = apk
        val (activity, dialog) = startWithDialog()
        // The host keeps this right from one test to the next, so each test sets it.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(canInstall)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        return activity
    }

    @Test
    fun newerManifestShowsAClosableDialogWithItsVersionAndNotes() {
        serveManifest("""{"versionCode":2,"versionName":"2.0","apkUrl":"https://updates.example/app.apk","notes":"Fixes"}""")
        val (activity, dialog) = startWithDialog()
        assertEquals(activity.getString(R.string.update_title, "2.0"), dialog.text(androidx.appcompat.R.id.alertTitle))
        assertEquals("Fixes", dialog.text(android.R.id.message))
        assertTrue(shadowOf(dialog).isCancelable)
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        // On a dialog that is not mandatory, the negative button only closes the dialog and the
        // activity keeps running.
        assertFalse(dialog.isShowing || activity.isFinishing)
    }

    @Test
    fun mandatoryUpdateCannotBeCancelledAndQuitFinishes() {
        serveManifest("""{"versionCode":5,"versionName":"5.0","apkUrl":"https://updates.example/app.apk","mandatory":true}""")
        val (activity, dialog) = startWithDialog()
        // A manifest without notes shows the default notes string.
        assertEquals(activity.getString(R.string.update_default_notes), dialog.text(android.R.id.message))
        assertFalse(shadowOf(dialog).isCancelable)
        // On a mandatory update the dialog cannot be cancelled, and the negative button finishes
        // the activity.
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun manifestRules() {
        val url = """"apkUrl":"https://updates.example/app.apk""""
        // A manifest that is not JSON, lacks a versionCode, has a negative versionCode or has a
        // blank apkUrl parses to null. Absent optional fields come back as empty strings and
        // false.
        assertNull(UpdateChecker.parseManifest("not json"))
        assertNull(UpdateChecker.parseManifest("{$url}"))
        assertNull(UpdateChecker.parseManifest("""{"versionCode":-1,$url}"""))
        assertNull(UpdateChecker.parseManifest("""{"versionCode":2,"apkUrl":" "}"""))
        val info = UpdateChecker.parseManifest("""{"versionCode":2,$url}""")!!
        assertEquals(UpdateInfo(2, "", "https://updates.example/app.apk", "", false), info)
        // An update needs a strictly higher code: installed 1 against 2 is true, and 2 against 2
        // is false.
        assertTrue(UpdateChecker.isUpdateAvailable(1, info))
        assertFalse(UpdateChecker.isUpdateAvailable(2, info))
    }

    @Test
    fun withoutTheRightToInstallUpdateNowOpensTheSystemScreen() {
        val activity = tapUpdateNow(canInstall = false)
        assertEquals(activity.getString(R.string.update_need_permission), ShadowToast.getTextOfLatestToast())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.example.autosms", intent.dataString)
    }

    @Test
    fun tooSmallDownloadIsDeletedAndReported() {
        // 1000 bytes is rejected after the download. The file cacheDir/updates/autosms-2.apk,
        // named after versionCode 2, must then be gone.
        val activity = tapUpdateNow(canInstall = true, ByteArray(1000))
        val failed = activity.getString(R.string.update_failed)
        idleUntil { (ShadowDialog.getLatestDialog() as AlertDialog).text(android.R.id.message) == failed }
        assertFalse(File(activity.cacheDir, "updates/autosms-2.apk").exists())
    }

    @Test
    fun ownApkIsOpenedThroughTheFileProvider() {
        // The bytes of the APK at target/res.apk are served as a genuine download.
        val activity = tapUpdateNow(canInstall = true, File("target/res.apk").readBytes())
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is stored in intent as soon as
        // it appears.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertTrue(intent!!.dataString!!.startsWith("content://com.example.autosms.fileprovider/"))
        assertEquals("application/vnd.android.package-archive", intent!!.type)
    }
}
