/*
 * Rejects repeated taps by comparing the current time with the last accepted tap. Only accepted
 * taps update a timestamp, so rejected taps never extend the window. Both properties share one
 * timestamp, while the View overload keeps its own timestamp in each view's tag.
 */
package com.cj.webapp_Start.utils

import android.view.View

import io.saas.ol11gt.R

/**
 * 限制快速点击
 */
object DoubleUtils {

    //两次点击按钮之间的点击间隔不能少于800毫秒
    private var lastClickTime2: Long = 0
    private const val TIME = 800L

    val isFastDoubleClick: Boolean
        get() {
            val time = System.currentTimeMillis()
            return if (time - lastClickTime2 < TIME) {
                true
            } else {
                lastClickTime2 = time
                false
            }
        }

    val isFastDoubleClick2: Boolean
        get() {
            val time = System.currentTimeMillis()
            // Uses a 500 ms window, so a tap 600 ms after the last accepted one passes here but
            // fails isFastDoubleClick.
            return if (time - lastClickTime2 < TIME-300) {
                true
            } else {
                lastClickTime2 = time
                false
            }
        }

    //控件范围内点击
    fun isFastDoubleClick(view: View): Boolean {
        val tag = view.getTag(R.id.last_click_time)
        var lastClickTime = tag ?: 0L
        if (lastClickTime == "") {
            lastClickTime = 0L
        }
        val time = System.currentTimeMillis()
        // A tag that is not a Long counts as 0, which accepts the tap.
        return if (time - (lastClickTime as? Long ?: 0L) < TIME) {
            true
        } else {
            view.setTag(R.id.last_click_time, time)
            false
        }
    }
}
