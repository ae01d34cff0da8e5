package com.cj.webapp_Start.video.playerview

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.mh.star_live_extensions.manager.StarLiveManager

/**
 * The live room of the live SDK, inside the live native view.
 */
class StartLiveView(context: Context) : FrameLayout(context) {

    fun loadView(activity: Activity) {
        removeAllViews()
        addView(StarLiveManager.getInstance().liveView(activity))
    }
}
