/*
 * Holds one screen-bright wake lock for the whole app through the lazy instance. onOpenLight(true)
 * acquires it only when none is held, and onOpenLight(false) releases and drops it.
 * ON_AFTER_RELEASE keeps the screen on a little longer after release.
 */
package com.cj.webapp_Start.utils

import android.content.Context
import android.os.PowerManager

/**
 * Keeps the screen lit while the page asks for it.
 */
class PowerManagerUtils {
    private var wakeLock: PowerManager.WakeLock? = null

    @Suppress("DEPRECATION")
    fun onOpenLight(context: Context, open: Boolean) {
        if (open && wakeLock == null) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "app:openLight"
            ).apply { acquire() }
        } else if (!open) {
            wakeLock?.release()
            wakeLock = null
        }
    }

    companion object {
        val instance: PowerManagerUtils by lazy { PowerManagerUtils() }
    }
}
