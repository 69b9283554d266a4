/*
 * Wraps the private "settings" SharedPreferences in typed properties that read or write on every
 * access, with nothing cached. Setters apply asynchronously. installId instead commits
 * synchronously, so the new id is on disk before it is returned.
 */
package com.example.autosms

import android.content.Context
import java.util.UUID

/** Trigger toggles, send mode and install id stored in SharedPreferences. */
class SettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Missed calls trigger a reply by default; the other three triggers default to off.
     */
    var triggerMissed: Boolean
        get() = prefs.getBoolean(KEY_TRIGGER_MISSED, true)
        set(value) = prefs.edit().putBoolean(KEY_TRIGGER_MISSED, value).apply()

    var triggerEnded: Boolean
        get() = prefs.getBoolean(KEY_TRIGGER_ENDED, false)
        set(value) = prefs.edit().putBoolean(KEY_TRIGGER_ENDED, value).apply()

    var triggerRejected: Boolean
        get() = prefs.getBoolean(KEY_TRIGGER_REJECTED, false)
        set(value) = prefs.edit().putBoolean(KEY_TRIGGER_REJECTED, value).apply()

    var triggerOutgoing: Boolean
        get() = prefs.getBoolean(KEY_TRIGGER_OUTGOING, false)
        set(value) = prefs.edit().putBoolean(KEY_TRIGGER_OUTGOING, value).apply()

    var sendMode: SendMode
        get() = runCatching { SendMode.valueOf(prefs.getString(KEY_SEND_MODE, null).orEmpty()) }
            .getOrDefault(SendMode.AUTO)
        set(value) = prefs.edit().putString(KEY_SEND_MODE, value.name).apply()

    /** Random anonymous per-install id, created and stored on first read. */
    val installId: String
        get() {
            // Once stored, the same id is returned on every later read until the app's data is
            // cleared.
            prefs.getString(KEY_INSTALL_ID, null)?.let { return it }
            val id = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_INSTALL_ID, id).commit()
            return id
        }

    companion object {
        private const val PREFS = "settings"
        private const val KEY_TRIGGER_MISSED = "trigger_missed"
        private const val KEY_TRIGGER_ENDED = "trigger_ended"
        private const val KEY_TRIGGER_REJECTED = "trigger_rejected"
        private const val KEY_TRIGGER_OUTGOING = "trigger_outgoing"
        private const val KEY_SEND_MODE = "send_mode"
        private const val KEY_INSTALL_ID = "install_id"
    }
}
