package com.example.autosms

/**
 * A remote release description parsed from the update manifest.
 *
 * @param versionCode  integer compared against the installed version.
 * @param versionName  human-readable version label.
 * @param apkUrl       direct download URL for the APK asset.
 * @param notes        release notes; may be blank.
 * @param mandatory    whether the update is marked as mandatory.
 */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val notes: String,
    val mandatory: Boolean
)
