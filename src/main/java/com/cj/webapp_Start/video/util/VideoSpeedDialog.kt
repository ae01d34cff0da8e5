package com.cj.webapp_Start.video.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.cj.webapp_Start.video.view.CustomVideoSpeedPlayView
import io.saas.ol11gt.R

/** The play speeds as a dialog at the bottom (outside full screen); onSpeed gets the speed, the one before and its text. */
class VideoSpeedDialog(context: Context, onSpeed: (Float, Float, String) -> Unit) : Dialog(context, R.style.dialog_default) {
    private val speedView = CustomVideoSpeedPlayView(context)

    init {
        speedView.setPlayerDialogCallback { speed, lastSpeed, text -> onSpeed(speed, lastSpeed, text) }
        setContentView(speedView)
        window?.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(true)
    }

    fun setPlaySpeedByFloat(speed: Float?) {
        speedView.setPlaySpeedByFloat(speed)
    }
}
