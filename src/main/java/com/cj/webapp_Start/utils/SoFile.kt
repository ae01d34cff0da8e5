package com.cj.webapp_Start.utils

import android.content.Context

/**
 * The P2P engine's native library. The engine here (P2PClass) needs none, so it is always ready.
 */
object SoFile {
    fun downloadSoFile(context: Context, call: (Boolean) -> Unit) {
        call(true)
    }
}
