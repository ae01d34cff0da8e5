/*
 * Downloads every URL of one cartoon entry in parallel with a FileDownloader queue set, into a
 * folder named from the MD5 of its infoId and its file name. download() must run first: it builds
 * the tasks, keeps their ids in ids and the tasks in iTasks, and sets up the queue. start() then
 * runs that queue, and restartFail(), pause() and remove() act on the same saved state. The last
 * methods compare story database records with the story cache folder and drop records whose file
 * is gone.
 */
package com.cj.mudule_file_download

import android.util.Log

import com.blankj.utilcode.util.FileUtils
import com.cj.module_base.base.WebCons
import com.cj.mudule_file_download.db.DbHelper
import com.cj.mudule_file_download.model.CartoonFileDao
import com.cj.mudule_file_download.model.StoryFileDao
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloader

import java.io.File

import org.xutils.common.util.MD5
import org.xutils.ex.DbException

class CartoonFileDownloadTask(private val fileInfo: CartoonFileDao) {
    private val TAG = "DownloadTaskFile"
    private var queueSet: FileDownloadQueueSet? = null

    /**
     * Ids of the tasks from the last download(). deleteAllFile clears their stored records, and
     * restartFail matches requested ids against the tasks.
     */
    private val ids = ArrayList<Int>()
    private val iTasks = ArrayList<BaseDownloadTask>()
    private var callBack:FileDownloadListener? = null

     /**
      * Synchronized because the method clears and refills ids, iTasks and queueSet, so two calls
      * on one instance must not interleave.
      */
     @Synchronized
    fun download(callBack:FileDownloadListener?){
         this.callBack = callBack
        //创建文件夹parentFile.path进行保存
        var parentFile = File(WebCons.CARTOON_CACHE_FILE_PATH + File.separator + MD5.md5(fileInfo.infoId) + File.separator + fileInfo.fileName)
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        ids.clear()
        iTasks.clear()

        Log.d(TAG, "download: 下载${fileInfo.fileName}")
        Log.d(TAG, "parentFile: ${parentFile.path}")
        Log.d(TAG, "urlList: ${fileInfo.urlList.size}")

        queueSet = FileDownloadQueueSet(callBack)
        val tasks: MutableList<BaseDownloadTask> = ArrayList<BaseDownloadTask>()
        fileInfo.urlList?.forEach {
           // setPath with true treats parentFile as a directory, so each URL's file is saved
           // inside the folder under its own name.
           val task = FileDownloader.getImpl().create(it).setPath(parentFile.path , true)
                tasks.add(task)
                ids.add(task.id)
            iTasks.add(task)
        }
        queueSet?.disableCallbackProgressTimes()
        queueSet?.setCallbackProgressTimes(500)
        queueSet?.setCallbackProgressMinInterval(500)
        // Each task in the queue is retried automatically up to 3 times before it reports an
        // error.
        queueSet?.setAutoRetryTimes(3)

        // This is a process-wide FileDownloader setting, not only for this queue.
        FileDownloader.enableAvoidDropFrame()
        queueSet?.downloadTogether(tasks)
    }

    fun start(){
        for (task in iTasks) {
            // A task that has already been started must be reused before it can be queued again.
            if (task.isUsing){
                task.reuse()
            }
        }
        queueSet?.start()
    }

    fun restartFail(list:List<String>){
        val tasks: MutableList<BaseDownloadTask> = ArrayList<BaseDownloadTask>()
        for (task in iTasks){
            list.forEach {
                // Ids arrive as strings. A non-numeric one throws NumberFormatException, and ids
                // that match no task are ignored. For example, ["12","15"] with task ids 12, 13
                // and 15 requeues tasks 12 and 15.
                if (task.id == it.toInt()) {
                    if (task.isUsing){
                        task.reuse()
                    }
                    tasks.add(task)
                }
            }
        }
        // Only the matched tasks are handed to the queue before it restarts.
        queueSet?.downloadTogether(tasks)
        queueSet?.start()
    }

    fun pause() {
        // Pauses by listener, so every FileDownloader task registered with this same listener
        // object is paused.
        FileDownloader.getImpl().pause(callBack)
    }

    fun remove() {
        pause()
        deleteAllFile()
    }

    private fun deleteAllFile() {
        try { //找到需要删除的文件，并且删除
            var parentFile = File(WebCons.CARTOON_CACHE_FILE_PATH + File.separator + MD5.md5(fileInfo.infoId) + File.separator + fileInfo.fileName)
            if (ids.size > 0) {
                ids.forEach {
                    FileDownloader.getImpl().clear(it, parentFile.path)
                }
            }
            FileUtils.delete(parentFile)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the story's database row when a record with the same infoId and fileName exists but
     * no file of that name is in the story cache folder. If the file is present, or there is no
     * record, nothing changes.
     */
    fun queryStoryAndDeleteNull(story :StoryFileDao) {
        val selectAll =  selectDownloadByIdAll(story.infoId)
        var record = selectAll?.find { it.fileName == story.fileName}
        if (record != null) {
            var storedName = findFileList(File(WebCons.STORY_CACHE_FILE_PATH + File.separator + MD5.md5(story.infoId) )).firstOrNull { it == story.fileName}
            if (storedName.isNullOrEmpty()) {
                val list = ArrayList<StoryFileDao>()
                list.add(story)
                removeFile(list)
            }
        }
    }

    /**
     * 查询根据id查询下载完成的文件
     */
    fun selectDownloadByIdAll(infoId: String): List<StoryFileDao> {
        // Returns an empty list when the query throws DbException.
        var userList: List<StoryFileDao> = ArrayList()
        val dbManager = DbHelper.getDbManager()
        try {
            userList = dbManager.selector<StoryFileDao>(StoryFileDao::class.java)
                .where("infoId", "=", infoId).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return userList
    }

    /**
     * 移除下载完成的文件
     */
    fun removeFile(storyFileDaoList: List<StoryFileDao>) {
        val dbManager = DbHelper.getDbManager()
        try {
            // A failing delete ends the loop, so later entries in the list stay in the database.
            for (dao in storyFileDaoList) {
                dbManager.delete(dao)
            }
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }


    /** 查找指定文件夹下所有文件  */
    private fun findFileList(dir: File): List<String> {

        //通过listFiles()方法将目录下的所有内容读取到File数组中，目录不存在时为空
        var files : Array<File> = dir.listFiles() ?: emptyArray()
        //定义一个ArrayList用于存储目录下的内容
        var list = ArrayList<String>();
        //采用for循环，对File对象进行遍历
        for(file in  files){
            //获取文件名
            val name:String = file.getName()
            //添加到ArrayList中
            list.add(name)
        }

        return list;
    }
}
