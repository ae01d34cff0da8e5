@file:JvmName("ActKt")

package com.cj.webapp_Start.activity

import android.content.res.Resources

/** The phone's language as the page names it: zh-Hans, zh-Hant, en-CN, else the language's code. */
fun getSystemLanguageToH5(): String {
    val locale = Resources.getSystem().configuration.locales[0]
    return when {
        locale.language == "zh" && (locale.script == "Hans" || (locale.script.isEmpty() && locale.country in listOf("CN", "SG"))) -> "zh-Hans"
        locale.language == "zh" -> "zh-Hant"
        locale.language == "en" -> "en-CN"
        else -> locale.language
    }
}
