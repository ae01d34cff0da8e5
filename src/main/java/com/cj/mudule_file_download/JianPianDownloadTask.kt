package com.cj.mudule_file_download

import android.net.Uri
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.cj.module_base.base.WebCons
import com.cj.mudule_file_download.db.jianpian.JianPianInfo
import com.cj.mudule_file_download.db.jianpian.JianPianStorageFactory
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed

import java.io.File

import org.xutils.common.util.MD5

/**
 * One video download stored under VIDEO_CACHE_FILE_PATH/md5(name)/name, where the name comes from
 * the URL.
 */
class JianPianDownloadTask(private val jianPianInfo: JianPianInfo) {
    private var task: DownloadTask?=null
    private val TAG = "DownloadTaskFile"
    private var callBack:DownloadListener4WithSpeed? = null



    fun download(callBack:DownloadListener4WithSpeed? = null){
        this.callBack = callBack
        val jianPianUrlToName = getJianPianUrlToName(jianPianInfo.url)
        val parentFile = File(WebCons.VIDEO_CACHE_FILE_PATH  + File.separator + MD5.md5(jianPianUrlToName) )

        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        Log.d(TAG, "download: 下载${jianPianUrlToName}")
        Log.d(TAG, "parentFile: ${parentFile.path}")

        // One connection (okdownload 1.0.7's multi-connection file sync can stall for good).
        // Progress is reported at most every 500 ms.
        task = DownloadTask.Builder(jianPianInfo.url, parentFile)
            .setFilename(jianPianUrlToName)
            .setConnectionCount(1)
            // the minimal interval millisecond for callback progress  进度回调间隔
            .setMinIntervalMillisCallbackProcess(500)
            // do  re-downloading even if the task has already been completed in the past.
            .setPassIfAlreadyCompleted(false)
            .setPriority(10)
            .build()
    }

    fun start(){
        // Does nothing until download() has built the task.
        task?.enqueue(callBack)
    }

    fun pause(){
        task?.cancel()

    }

    fun remove(){
        pause()
        task?.id?.let {
            // Drops the saved breakpoint so a later download starts from zero.
            OkDownload.with().breakpointStore().remove(it)
        }

        val jianPianUrlToName = Uri.parse(jianPianInfo.url).lastPathSegment
        val parentFile = File(WebCons.VIDEO_CACHE_FILE_PATH  + File.separator + MD5.md5(jianPianUrlToName) )
        FileUtils.delete("${parentFile.path}${File.separator}${jianPianUrlToName}")
        // The storage change runs 100 ms later on the main thread; with no top activity or window
        // it never runs.
        ActivityUtils.getTopActivity()?.let { activity ->
            activity.window?.decorView?.postDelayed({
                JianPianStorageFactory.getJianPianStorage(activity).remove(jianPianInfo.url)
            }, 100)
        }
    }

    fun update(jianPianInfo:JianPianInfo){
        ActivityUtils.getTopActivity()?.let { activity ->
            activity.window?.decorView?.postDelayed({
                JianPianStorageFactory.getJianPianStorage(activity).put(jianPianInfo.url,jianPianInfo)
            }, 100)
        }
    }
}

/**
 * The file name a JianPian url is saved under: the last segment of its path (what remove() deletes).
 */
fun getJianPianUrlToName(url: String): String = Uri.parse(url).lastPathSegment ?: ""
