package com.cj.webapp_Start.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.cj.webapp_Start.sp_network.DownloadApkListener
import io.saas.ol11gt.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The API url of a host: https unless the host names its scheme, ending in "/". */
fun httpHost(host: String): String {
    val url = if (host.startsWith("http://") || host.startsWith("https://")) host else "https://$host"
    return url.trimEnd('/') + "/"
}

fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The first host of the app's host list (setting api_hosts) whose API answers, or "" when none does;
 * call gets it on a background thread.
 */
fun loadLocalHosts(context: Context, appId: String, call: (String?) -> Unit) {
    val hosts = context.resources.getStringArray(R.array.api_hosts)
    Thread {
        val host = hosts.firstOrNull { host ->
            try {
                val conn = URL(httpHost(host) + "ping?appId=$appId").openConnection() as HttpURLConnection
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                conn.responseCode == HttpURLConnection.HTTP_OK
            } catch (e: Exception) {
                false
            }
        }
        call(host ?: "")
    }.start()
}

/** Downloads url to filePath; a known fileSize must match. The listener hears on the main thread. */
fun downloadFile(url: String, filePath: String, fileSize: Long?, listener: DownloadApkListener) {
    GlobalScope.launch(Dispatchers.IO) {
        try {
            val file = File(filePath)
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            if (fileSize != null && fileSize > 0L && file.length() != fileSize) {
                throw IllegalStateException("size ${file.length()} is not $fileSize")
            }
            withContext(Dispatchers.Main) { listener.onFinish(filePath) }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) { listener.onError(e.toString()) }
        }
    }
}

/** Downloads the apk at url into the downloads folder; listener hears how it goes, and onFail runs when it fails. */
fun downloadProgress(activity: FragmentActivity, url: String, listener: DownloadApkListener?, fileSize: Long?, onFail: () -> Unit) {
    activity.downApkFile(url, fileSize, object : DownloadApkListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onFinish(path: String) {
            listener?.onFinish(path)
        }

        override fun onError(msg: String) {
            listener?.onError(msg)
            onFail()
        }
    })
}
