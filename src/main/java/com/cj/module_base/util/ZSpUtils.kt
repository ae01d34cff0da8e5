/*
 * Wraps the private preferences file "zsp": put picks a typed setter by the value's runtime type,
 * and unset keys read as defaults.
 */
package com.cj.module_base.util

import android.content.Context
import android.content.SharedPreferences
import com.cj.module_base.base.BaseApplication

/**
 * The app's key-value store.
 */
object ZSpUtils {
    /**
     * A getter, so each access fetches the preferences again through the application.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.getInstance().getSharedPreferences("zsp", Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = sp.edit()
        // Anything else, a Double included, is stored by toString, so 1.5 must be read back with
        // getString as "1.5".
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmOverloads
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun contains(key: String): Boolean = sp.contains(key)

    fun remove(key: String) = sp.edit().remove(key).apply()
}
