/*
 * Stacks a spinner above a title line, both centered. The spinner starts hidden; showVerifyHost
 * shows it, and both closeVerifyHost and release hide it again. setTitle accepts null, which
 * leaves the title empty.
 */
package com.cj.webapp_Start.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The launch screen's loading mark while the API host is checked, with a title line.
 */
class SmartLoadingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val title = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progress)
        addView(title)
        // The spinner is hidden until showVerifyHost is called.
        progress.visibility = GONE
    }

    fun showVerifyHost() {
        progress.visibility = VISIBLE
    }

    fun closeVerifyHost() {
        progress.visibility = GONE
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun release() {
        progress.visibility = GONE
    }
}
