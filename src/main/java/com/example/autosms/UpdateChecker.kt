package com.example.autosms

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Fetches a static JSON manifest of the latest release and downloads the APK.
 * No SDK, no login — plain HTTP via [HttpURLConnection] on [Dispatchers.IO].
 */
object UpdateChecker {

    private const val CONNECT_TIMEOUT = 8_000
    private const val READ_TIMEOUT = 10_000
    private const val DOWNLOAD_TIMEOUT = 30_000

    /**
     * Pure — parse a JSON manifest string into [UpdateInfo], or null if the
     * JSON is malformed, [UpdateInfo.versionCode] is missing or negative, or
     * [UpdateInfo.apkUrl] is blank. Normalises nothing; the caller owns
     * version comparison.
     */
    fun parseManifest(json: String): UpdateInfo? {
        val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
        val versionCode = obj.optInt("versionCode", -1)
        val apkUrl = obj.optString("apkUrl")
        if (versionCode < 0 || apkUrl.isBlank()) return null
        return UpdateInfo(
            versionCode = versionCode,
            versionName = obj.optString("versionName"),
            apkUrl = apkUrl,
            notes = obj.optString("notes"),
            mandatory = obj.optBoolean("mandatory", false)
        )
    }

    /**
     * Pure — true when the remote [info]'s [UpdateInfo.versionCode] is
     * strictly greater than [currentCode]. Equal or lesser versionCodes are
     * never an update.
     */
    fun isUpdateAvailable(currentCode: Int, info: UpdateInfo): Boolean {
        return info.versionCode > currentCode
    }

    /** Fetch the JSON manifest at [url] and parse it into [UpdateInfo], or null. */
    suspend fun fetchManifest(url: String): UpdateInfo? = withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = CONNECT_TIMEOUT
        conn.readTimeout = READ_TIMEOUT
        try {
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            parseManifest(body)
        } catch (_: Exception) {
            null
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Download the APK at [url] to [dest], overwriting any existing file.
     * Returns true on success and false on a non-OK response. If the transfer
     * fails with an exception, the partial [dest] file is removed
     * (best-effort) and false is returned.
     */
    suspend fun downloadApk(url: String, dest: File): Boolean = withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = CONNECT_TIMEOUT
        conn.readTimeout = DOWNLOAD_TIMEOUT
        try {
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext false
            dest.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                dest.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (_: Exception) {
            dest.delete()
            false
        } finally {
            conn.disconnect()
        }
    }
}
