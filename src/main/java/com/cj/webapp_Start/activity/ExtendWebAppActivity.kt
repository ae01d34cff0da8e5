package com.cj.webapp_Start.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.cj.module_base.util.SharedPreferencesUtil
import com.cj.module_base.util.ZSpUtils
import com.cj.webapp_Start.vm.DownloadDynamicViewModel
import com.gen.mh.webapp_extensions.activities.WebAppActivity

/**
 * The app's applet activity: the SDK's web-app activity with the launch helpers.
 */
open class ExtendWebAppActivity : WebAppActivity() {

    val downloadDynamicViewModel: DownloadDynamicViewModel by lazy {
        ViewModelProvider(this).get(DownloadDynamicViewModel::class.java)
    }

    /** A message that only closes the app. */
    fun showDialog(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> activity.finish() }
            .show()
    }

    /** When the app's configuration version changed since the last start, the applet is reset once. */
    fun checkConfig(version: Int) {
        val stored = ZSpUtils.getString("configVersion")
        if (stored != version.toString()) {
            if (stored.isNotEmpty()) {
                ZSpUtils.put("appIsClear", true)
            }
            ZSpUtils.put("configVersion", version.toString())
        }
    }

    /** Text copied after time is kept as the invitation code; call gets the copy's time and text. */
    fun getClipboard(activity: Activity, time: Long, call: (Pair<Long, String>) -> Unit) {
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip ?: return
        val copied = clip.description.timestamp
        if (copied <= time || clip.itemCount == 0) return
        val text = clip.getItemAt(0).coerceToText(activity).toString()
        SharedPreferencesUtil.saveInvitationCode(activity, text)
        call(Pair(copied, text))
    }
}
