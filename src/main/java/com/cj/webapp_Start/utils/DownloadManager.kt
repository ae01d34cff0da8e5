/*
 * Saves remote files locally and reports through listener callbacks. APK downloads take a file
 * name from the URL, reuse a file that already has the expected size, and otherwise hand off to
 * downloadFile. Image and sound downloads run on GlobalScope's IO dispatcher and switch to Main
 * for their async callbacks. Sound files are named by the URL's MD5 and recorded in a JSON list
 * stored under "SoundCache" in ZSpUtils, which hasSoundCache reads and saveSoundCache extends.
 */
package com.cj.webapp_Start.utils

import android.net.Uri
import android.os.Environment

import androidx.fragment.app.FragmentActivity

import com.cj.module_base.base.BaseApplication
import com.cj.module_base.util.ZSpUtils
import com.cj.module_base.util.gson
import com.cj.module_base.util.toJson
import com.cj.webapp_Start.listener.DownloadSoundListener
import com.cj.webapp_Start.sp_network.DownloadApkListener
import com.gen.mh.webapps.utils.Logger
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xutils.common.util.MD5

private const val TAG = "downloadApk"

/**
 * 文件下载
 */
fun FragmentActivity.downApkFile(
    downUrl: String?,
    fileSize: Long?,
    downloadApkListener: DownloadApkListener
) {
    downUrl?.let { url ->
        var apkName = downUrl.substring(url.lastIndexOf("/") + 1)
        // For ".../game-v2-app.apk" the parts are [game, v2, app.apk], giving "app.apk". For
        // "game-.apk" the last part is ".apk", giving "game.apk".
        if(apkName.contains("-")) {
            val nameParts = downUrl.substring(url.lastIndexOf("/") + 1).split("-").dropLastWhile { it.isEmpty() }.toTypedArray()

            //判断大包apk文件名，取最后一段作为安装包名字
            val lastPart = nameParts.get(nameParts.size - 1)
            apkName = lastPart

            //如果分包未按标准规范
            if(lastPart.equals(".apk",true)){
                apkName = nameParts.get(0) +".apk"
            }
        }
        val downloadFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apk")
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs()
        }
        val filePath = "${downloadFolder.absolutePath}/$apkName"
        val file = File(filePath)

        // onStart fires before the size check, so a reused file still gets onStart followed by
        // onFinish on the caller's thread.
        downloadApkListener.onStart()

        //检测apk是否下载完成
        if (file.exists() && (fileSize ?: 0L) > 0L) {
            val completeSize = file.length()
            //已下载
            if (fileSize != null && completeSize == fileSize) {
                downloadApkListener.onFinish(filePath)
                return
            }
        }

        downloadFile(downUrl, filePath, fileSize, downloadApkListener)
    }
}

/**
 * 下载图片
 */
fun downloadImg(coverUrl: String, path: String, downloadListener: DownloadApkListener?) {
    // GlobalScope ties this work to no lifecycle, so it continues after the caller is gone.
    GlobalScope.launch(Dispatchers.IO) {
        val file = File(path)
        // An existing file is replaced. If createNewFile throws, the parent directories are
        // created and FileOutputStream creates the file later.
        if (file.exists()) {//如果存在就先删除原始文件
            file.delete()
        }
        try {
            file.createNewFile()//创建新文件
        } catch (e: Exception) {
            e.printStackTrace()
            file.parentFile?.mkdirs()//创建所在目录
        }
        withContext(Dispatchers.Main){
            downloadListener?.onStart()
        }
        var conn: HttpURLConnection? = null
        try {
            @Suppress("DEPRECATION") val url = URL(coverUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.requestMethod = "GET"
            // A stalled connect or read throws, and the outer or inner catch reports it as
            // onError.
            conn.connectTimeout = 8000
            conn.readTimeout = 5000
            conn.doInput = true
            conn.useCaches = false

            try {
                if (conn.responseCode == 302 || conn.responseCode == 301) {
                    @Suppress("DEPRECATION") val location = URL(conn.getHeaderField("Location"))
                    // Restarts in a new coroutine with the Location URL, which calls onStart
                    // again. This run then only disconnects.
                    downloadImg(location.toString(), path, downloadListener)

                } else if (conn.responseCode == HttpURLConnection.HTTP_OK) {

                    // contentLength is -1 when the server sends no length. The value only feeds
                    // the log.
                    val length = conn.contentLength.toLong()//通过conn得到文件大小

                    val input = conn.inputStream

                    input.use { FileOutputStream(file).use { fos ->
                        val buffer = ByteArray(4096)
                        var len = -1
                        var downloaded:Long = 0//当前下载长度
                        // also assigns len before the comparison, and -1 marks the end of the
                        // stream.
                        while (input.read(buffer).also { len = it } != -1) {
                            fos.write(buffer, 0, len)
                            downloaded += len
                            Logger.d(TAG,"file download: $downloaded of $length")
                        }
                        withContext(Dispatchers.Main){
                            downloadListener?.onFinish(file.absolutePath)
                        }

                        fos.flush()
                    } }

                } else {
                    withContext(Dispatchers.Main){
                        downloadListener?.onError("下载失败")
                    }
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main){
                    Logger.d("封面保存失败:"+file.name)
                    downloadListener?.onError("下载失败")
                }
                e.printStackTrace()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main){
                downloadListener?.onError("下载失败")
            }
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
    }
}


/**
 * 下载
 */
fun downloadSound(
    url: String,
    callBack: (filePath: String) -> Unit = {},
    listener: DownloadSoundListener
) {
    val name = MD5.md5(url) + "." + (Uri.parse(url).lastPathSegment?.substringAfterLast('.', "mp3") ?: "mp3")
    val file = File(File(BaseApplication.getInstance().cacheDir, "sound"), name)
    // 已下载过的直接播放
    if (hasSoundCache(file.absolutePath) && file.isFile) {
        callBack(file.absolutePath)
        return
    }
    listener.onStart()
    GlobalScope.launch(Dispatchers.IO) {
        try {
            file.parentFile?.mkdirs()
            // Writing to ".part" and then renaming keeps a half-written download from ever
            // carrying the final name.
            val part = File(file.path + ".part")
            URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            if (!part.renameTo(file)) throw IllegalStateException("can't keep " + file.name)
            // The path is recorded only after the rename, so the cache list holds only completed
            // files.
            saveSoundCache(file.absolutePath)
            withContext(Dispatchers.Main) {
                listener.onFinish(file.absolutePath)
                callBack(file.absolutePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 下载失败时在线播放
            withContext(Dispatchers.Main) {
                listener.onError(e.toString())
                // An empty path tells callBack that no local file exists.
                callBack("")
            }
        }
    }
}


/**
 * Parses the stored JSON list on every call, and a null parse counts as an empty list.
 */
fun hasSoundCache(filePath: String): Boolean {
    val soundJson = ZSpUtils.getString("SoundCache")
    val soundList = gson.fromJson<ArrayList<String>?>(
        soundJson,
        object : TypeToken<ArrayList<String>>() {}.type
    ) ?: arrayListOf<String>()
    return soundList.contains(filePath)
}

fun saveSoundCache(filePath: String) {
    val soundJson = ZSpUtils.getString("SoundCache")
    val soundList = gson.fromJson<ArrayList<String>?>(
        soundJson,
        object : TypeToken<ArrayList<String>>() {}.type
    ) ?: arrayListOf<String>()
    // Appends without checking for duplicates, so a file downloaded again after deletion is listed
    // twice.
    soundList.add(filePath)
    ZSpUtils.put("SoundCache", soundList.toJson())
}
