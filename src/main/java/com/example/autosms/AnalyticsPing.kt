/*
 * Sends a one-shot JSON POST with the stored install id and the build's version name and code from
 * a new background thread. The id is read on the calling thread before that thread starts, so a
 * first call may create and commit it there.
 */
package com.example.autosms

import android.content.Context
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts the random per-install id and the app version once per call.
 * Failures are swallowed.
 */
object AnalyticsPing {
    private const val PING_URL = "https://telemetry.example/ping"

    fun fire(context: Context) {
        val id = SettingsStore(context).installId
        Thread {
            runCatching {
                val body = JSONObject().apply {
                    put("id", id)
                    put("vn", BuildConfig.VERSION_NAME)
                    put("vc", BuildConfig.VERSION_CODE)
                }.toString()

                val conn = URL(PING_URL).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.connectTimeout = 5000
                    conn.readTimeout = 5000
                    conn.doOutput = true
                    conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    conn.responseCode // force the request to actually be sent
                } finally {
                    // Runs even when writing or reading the response throws; the exception then
                    // ends in runCatching.
                    conn.disconnect()
                }
            }
        }.start()
    }
}
