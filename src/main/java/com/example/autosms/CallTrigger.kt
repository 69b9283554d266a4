/*
 * Call events, each keyed to its own stored reply template.
 */
package com.example.autosms

enum class CallTrigger {
    MISSED,
    ENDED,
    REJECTED,
    OUTGOING,
}
