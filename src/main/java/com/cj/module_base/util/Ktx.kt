package com.cj.module_base.util

import android.content.res.Resources
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import java.io.File

val gson = Gson()

fun Any.toJson(): String = gson.toJson(this)

/** Text shown to the user; the resources already follow the app's language, so it stays as it is. */
fun language(text: String): String = text

fun Float.getDp2px(): Float = this * Resources.getSystem().displayMetrics.density

/** Runs block on each value set on the bus key from now on, while the owner is active. */
fun LifecycleOwner.liveObserve(key: String, block: () -> Unit) {
    LiveDataBus.get().with(key).observe(this) { block() }
}

/** Sets the bus key from the main thread. */
fun liveSetValue(key: String) {
    LiveDataBus.get().with(key).value = key
}

/** Posts the bus key from any thread. */
fun livePostValue(key: String) {
    LiveDataBus.get().with(key).postValue(key)
}

fun livePostValueString(key: String, value: String?) {
    LiveDataBus.get().with(key).postValue(value)
}

/** The bytes of an image file, read as they are. */
fun decodeIMGFileToString(path: String): ByteArray = File(path).readBytes()

/** The text of a file, read as UTF-8. */
fun decodeFileToString(path: String): String = File(path).readText()

/** A toast at the top of the screen, short or long. */
fun showToastTop(text: String, isShort: Boolean) {
    val toast = android.widget.Toast.makeText(com.cj.module_base.base.BaseApplication.getInstance(), text,
        if (isShort) android.widget.Toast.LENGTH_SHORT else android.widget.Toast.LENGTH_LONG)
    toast.setGravity(android.view.Gravity.TOP, 0, 0)
    toast.show()
}
