/*
 * Stores one reply text per CallTrigger in the private "templates" preferences. A built-in default
 * is used when none has been saved.
 */
package com.example.autosms

import android.content.Context

/** Persists one message template per trigger. */
class TemplateStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun templateFor(trigger: CallTrigger): String =
        prefs.getString(key(trigger), null) ?: defaultFor(trigger)

    fun setTemplate(trigger: CallTrigger, text: String) {
        prefs.edit().putString(key(trigger), text).apply()
    }

    /**
     * Keys come from the enum name, e.g. MISSED maps to tpl_missed, so renaming a constant orphans
     * its saved template.
     */
    private fun key(trigger: CallTrigger) = "tpl_${trigger.name.lowercase()}"

    private fun defaultFor(trigger: CallTrigger): String = when (trigger) {
        CallTrigger.MISSED -> "안녕하세요. 지금 전화를 받지 못했습니다. 확인 후 곧 연락드리겠습니다."
        CallTrigger.ENDED -> "통화 감사합니다. 추가 문의는 이 번호로 문자 주세요."
        CallTrigger.REJECTED -> "지금 통화가 어렵습니다. 메시지를 남겨주시면 확인 후 연락드리겠습니다."
        CallTrigger.OUTGOING -> "방금 연락드렸으나 통화하지 못했습니다. 편하실 때 연락 부탁드립니다."
    }

    companion object {
        private const val PREFS = "templates"
    }
}
