/*
 * Wraps one okdownload DownloadTask for a single story file, saved as fileName under a folder
 * named from the MD5 of its infoId. download() only builds the task and stores the listener.
 * start() enqueues it and pause() cancels it. remove() cancels, drops the saved breakpoint and
 * deletes the file.
 */
package com.cj.mudule_file_download

import android.util.Log

import com.blankj.utilcode.util.FileUtils
import com.cj.module_base.base.WebCons
import com.cj.mudule_file_download.model.StoryFileDao
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed

import java.io.File

import org.xutils.common.util.MD5

class StoryFileDownloadTask(private val fileInfo: StoryFileDao) {
    private var task: DownloadTask?=null
    private val TAG = "DownloadTaskFile"
    private var callBack:DownloadListener4WithSpeed? = null

    /**
     * Synchronized so concurrent calls on one instance cannot interleave while replacing task and
     * callBack.
     */
    @Synchronized
    fun download(callBack:DownloadListener4WithSpeed? = null){
        this.callBack = callBack
        //创建文件夹parentFile.path进行保存
        var parentFile = File(WebCons.STORY_CACHE_FILE_PATH + File.separator + MD5.md5(fileInfo.infoId) )
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        Log.d(TAG, "download: 下载${fileInfo.fileName}")
        Log.d(TAG, "parentFile: ${parentFile.path}")

        task = DownloadTask.Builder(fileInfo.url, parentFile)
            .setFilename(fileInfo.fileName)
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
        try {
            task?.id?.let {
                // Removing the breakpoint info means a later download starts from zero instead of
                // resuming.
                OkDownload.with().breakpointStore().remove(it)
            }
        } catch (e:Throwable) {
            e.printStackTrace()
        }

        try {
            // The path is rebuilt the same way as in download(). Only the file is deleted and the
            // folder stays, and errors are only printed.
            FileUtils.delete("${File(WebCons.STORY_CACHE_FILE_PATH + File.separator + MD5.md5(fileInfo.infoId)).path}${File.separator}${fileInfo.fileName}")
        } catch (e:Throwable) {
            e.printStackTrace()
        }
    }
}
