/*
 * Shows dialog_download_callback in a themed dialog that neither Back nor an outside touch can
 * close, so callers must dismiss it in code.
 */
package com.cj.webapp_Start.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import io.saas.ol11gt.R

class DownloadCallbackDialog(context: Context) : Dialog(context, R.style.DownloadCallbackDialog) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download_callback)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

    }


}
