package com.example.autosms

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.launch

/**
 * Glue between [UpdateChecker] and the app's UI: runs the silent check,
 * shows the dialog when an update exists, and drives the download → install flow.
 * No third-party updater — the APK is installed by the system's own package
 * installer via a plain ACTION_VIEW intent.
 */
class UpdateManager(private val activity: AppCompatActivity) {

    // Guards against showing the prompt twice if the check is triggered again
    // while a dialog is already on screen.
    private var dialog: AlertDialog? = null

    /** Check in the background; stays completely silent if no update exists. */
    fun checkInBackground() {
        val url = BuildConfig.UPDATE_MANIFEST_URL
        if (url.isBlank() || dialog?.isShowing == true) return
        activity.lifecycleScope.launch {
            val info = UpdateChecker.fetchManifest(url) ?: return@launch
            if (UpdateChecker.isUpdateAvailable(BuildConfig.VERSION_CODE, info)) {
                prompt(info)
            }
        }
    }

    private fun prompt(info: UpdateInfo) {
        if (dialog?.isShowing == true) return
        val builder = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.update_title, info.versionName))
            .setMessage(info.notes.ifBlank { activity.getString(R.string.update_default_notes) })
            .setPositiveButton(R.string.update_now) { _, _ -> startUpdate(info) }
        if (info.mandatory) {
            // A mandatory update can't be dismissed: update or quit.
            builder.setCancelable(false).setNegativeButton(R.string.update_quit) { _, _ -> activity.finish() }
        } else {
            builder.setNegativeButton(R.string.action_close, null)
        }
        // Kept so a second check sees the dialog and returns early.
        dialog = builder.show()
    }

    private fun startUpdate(info: UpdateInfo) {
        // Without the permission the user is sent to settings and must tap the update button
        // again; nothing resumes on return.
        if (!canInstall()) {
            openInstallSettings()
            return
        }
        val progress = AlertDialog.Builder(activity)
            .setMessage(R.string.update_downloading)
            .setCancelable(false)
            .show()
        activity.lifecycleScope.launch {
            // Named by versionCode, so downloading the same version again reuses one file.
            val apk = File(activity.cacheDir, "updates/autosms-${info.versionCode}.apk")
            val ok = UpdateChecker.downloadApk(info.apkUrl, apk)
            // The user may have left the activity during the download; bail quietly.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            progress.dismiss()
            // Any failed check deletes the file, so a partial or foreign archive never stays in
            // the cache.
            if (!ok || apk.length() < MIN_APK_BYTES || !isOwnPackage(apk)) {
                apk.delete()
                note(activity.getString(R.string.update_failed))
                return@launch
            }
            try {
                install(apk)
            } catch (e: Exception) {
                // Exception messages can be null; an empty string keeps the format argument
                // present.
                note(activity.getString(R.string.update_install_failed, e.message ?: ""))
            }
        }
    }

    private fun note(message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.action_close, null)
            .show()
    }

    /** Android 8+ gates package installation per-source; API < 26 never prompts. */
    private fun canInstall(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.packageManager.canRequestPackageInstalls()

    private fun openInstallSettings() {
        Toast.makeText(activity, R.string.update_need_permission, Toast.LENGTH_LONG).show()
        // Reached only on API 26+, since canInstall() is true below that; the check keeps the call
        // valid on older levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}"),
                )
            )
        }
    }

    /**
     * The downloaded archive must be a build of this very app; the system installer
     * then only accepts it as an update if it carries the same signing key.
     */
    private fun isOwnPackage(apk: File): Boolean {
        // Null means the archive couldn't be parsed, which counts as not ours.
        val archive = activity.packageManager.getPackageArchiveInfo(apk.path, 0) ?: return false
        return archive.packageName == activity.packageName
    }

    private fun install(apk: File) {
        // The authority must match a FileProvider declared as "<packageName>.fileprovider" whose
        // paths cover cacheDir/updates; otherwise this throws and the catch below reports it.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
        )
    }

    companion object {
        // Anything smaller than ~100KB can't be a real APK.
        private const val MIN_APK_BYTES = 100_000L
    }
}
