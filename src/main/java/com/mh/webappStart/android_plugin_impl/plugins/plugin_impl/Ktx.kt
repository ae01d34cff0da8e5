/*
 * Decides whether a string names an image file: first by an exact match on the text after the last
 * dot, then by a case-insensitive pattern that also allows a trailing query string.
 */
package com.mh.webappStart.android_plugin_impl.plugins.plugin_impl

import java.util.Locale

import kotlin.text.Regex
import kotlin.text.RegexOption

fun String.isPic(): Boolean {
    if (this.isEmpty()) return false
    try {
        // With no dot, lastIndexOf gives -1, so the whole string is tested; "a.png?x=1" yields
        // "png?x=1" and falls through.
        val ext = substring(lastIndexOf(".") + 1).lowercase(Locale.ROOT)
        when (ext) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "ico", "tiff", "heic", "heif" -> return true
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    try {
        // 匹配常见图片格式：jpg/jpeg/png/gif/bmp/webp/svg/ico/tiff，可扩展其它格式
        val imageRegex = Regex(".*\\.(jpg|jpeg|png|gif|bmp|webp|svg|ico|tiff?|heic|heif)(\\?.*)?$", RegexOption.IGNORE_CASE)
        return imageRegex.matches(this.lowercase(Locale.ROOT))
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return false
}
