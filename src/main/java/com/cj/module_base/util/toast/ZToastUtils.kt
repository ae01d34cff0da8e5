package com.cj.module_base.util.toast

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.cj.module_base.base.BaseApplication

object ZToastUtils {

    /** Shows msg for duration (a Toast length), in the middle of the screen when center is set. */
    fun showShort(msg: String, center: Boolean, duration: Int) {
        Handler(Looper.getMainLooper()).post {
            val toast = Toast.makeText(BaseApplication.getInstance(), msg, duration)
            if (center) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
