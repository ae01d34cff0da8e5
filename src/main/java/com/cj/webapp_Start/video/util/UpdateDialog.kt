/*
 * Wraps one AlertDialog that cannot be cancelled, built from a VersionInfo, whose OK button passes
 * the download url to onUpdate.
 */
package com.cj.webapp_Start.video.util

import android.app.Activity
import android.app.AlertDialog
import com.cj.webapp_Start.sp_network.VersionInfo

/**
 * Tells of a newer app version; its button hands on the download url.
 */
class UpdateDialog(activity: Activity, version: VersionInfo, onUpdate: (url: String) -> Unit) {
    private val dialog = AlertDialog.Builder(activity)
        .setTitle(version.motherPackageName)
        .setMessage(version.androidVersionCode.toString())
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ -> onUpdate(version.androidDownloadUrl ?: "") }
        .create()

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
