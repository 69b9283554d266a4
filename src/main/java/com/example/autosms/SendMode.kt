/*
 * Choice between sending automatically and notifying; unrecognised stored values read back as
 * AUTO.
 */
package com.example.autosms

enum class SendMode {
    AUTO,
    NOTIFY,
}
