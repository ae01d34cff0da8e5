/*
 * A singleton bridge that exposes story-download operations to a web page through Unity.Method
 * objects, registered by name in init. Each method unpacks args[0] as a list, reads or changes the
 * shared downloadItems list, and answers through its callback. On initialize, stored StoryFileDao
 * rows are loaded into dbList once while isFirst is set. Each row is then rebuilt into a
 * CustomStoryDownloadItem on IO coroutines via createNewTask, which is also the path for new
 * requests from "download". unload pauses tasks, clears both item lists and resets isFirst so the
 * next initialize reloads from the database.
 */
package com.cj.webapp_Start.plugin.unity

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.cj.module_base.base.WebCons
import com.cj.module_base.util.GsonUtil
import com.cj.module_base.util.ZSpUtils
import com.cj.mudule_file_download.StoryFileDownloadTask
import com.cj.mudule_file_download.data.FileDownloadData
import com.cj.mudule_file_download.db.DbHelper
import com.cj.mudule_file_download.model.StoryFileDao
import com.cj.webapp_Start.base.BaseUnity
import com.cj.webapp_Start.base.WebApplication
import com.cj.webapp_Start.utils.getDownloadMsgStory
import com.cj.webapp_Start.utils.getStoryCacheList
import com.cj.webapp_Start.utils.getStoryDetailList
import com.cj.webapp_Start.utils.getStoryItemDetail
import com.cj.webapp_Start.utils.getStoryItemList
import com.cj.webapp_Start.utils.getStoryList
import com.cj.webapp_Start.utils.removeStory
import com.cj.webapp_Start.utils.updateStoryItem
import com.gen.mh.webapps.unity.Unity
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.util.MD5
import org.xutils.ex.DbException
import java.io.File
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.measureTimeMillis

class CustomStoryDownloadManager private constructor() : BaseUnity() {
    companion object {
        private var instance: CustomStoryDownloadManager? = null

        /**
         * Creates the instance on the first call and returns that same object on later calls.
         */
        @Throws(NoClassDefFoundError::class)
        fun getInstance(): CustomStoryDownloadManager? {
            if (instance == null) {
                instance = CustomStoryDownloadManager()
            }
            return instance
        }
    }

    /**
     * Stays null until initDownList runs, and is replaced by a fresh list on every initialize; the
     * story helper extensions are called on this nullable value.
     */
    private var downloadItems: MutableList<CustomStoryDownloadItem>? = null
    @Deprecated("")
    var list: Unity.Method<*> = object : Unity.Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            // A numeric first element means no infoId was given, so every item is returned; the !!
            // throws if initialize has not run yet.
            if ((args[0] as ArrayList<*>)[0] is Double) {
                cb.run(ArrayList(downloadItems!!))
                return
            }
            val infoId = (args[0] as ArrayList<*>)[0] as String
            val storyList = downloadItems.getStoryList(infoId)
            cb.run(storyList)
        }
    }
    /**
     * params[0] is the URL and params[1] the info map; an empty URL, a URL without "http", or an
     * empty map each answer at once without creating a task.
     */
    var download: Unity.Method<*> = object : Unity.Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            val params = args[0] as ArrayList<*>
            val url = params[0] as String
            if (TextUtils.isEmpty(url)) {
                cb.run(HashMap<Any, Any>())
                return
            }
            if (!url.contains("http")) {
                cb.run(HashMap<Any, Any>())
                return
            }
            val info = params[1] as Map<String?, Any?>
            if (info.isEmpty()) {
                cb.run(info)
                return
            }
            // The same info map is used twice: as raw JSON content for the item, and parsed into a
            // JSONObject to fill the dao fields.
            val data = FileDownloadData()
            data.setDownloadData(GsonUtil.mapToJson(info))
            val json = GsonUtil.mapToJson(info)
            try {
                val dao = StoryFileDao()
                dao.customaryInfo = GsonUtil.mapToJson(info)
                val httpUrl = url.substring(url.indexOf("http"))
                dao.url = URLDecoder.decode(httpUrl)
                val jsonObject = JSONObject(json)
                if (jsonObject.has("id")) {
                    dao.id = jsonObject.getString("id")
                }
                if (jsonObject.has("infoId")) {
                    dao.infoId = jsonObject.getString("infoId")
                    // fileName is only set when both infoId and format exist, and format is
                    // appended as is: chapterName "Ch1" with format ".txt" gives "Ch1.txt".
                    if (jsonObject.has("format")) {
                        dao.fileType = jsonObject.getString("format")
                        if (jsonObject.has("chapterName")) {
                            dao.fileName =
                                jsonObject.getString("chapterName") + jsonObject.getString("format")
                        } else {
                            dao.fileName = jsonObject.getString("infoId") + jsonObject.getString("format")
                        }
                    }
                }
                if (jsonObject.has("size")) {
                    dao.size = jsonObject.getDouble("size")
                }
                if (jsonObject.has("downloadTime")) {
                    dao.createTime = jsonObject.getLong("downloadTime")
                }
                if (jsonObject.has("imgADdr")) {
                    dao.imgADdr = jsonObject.getString("imgADdr")
                }
                if (jsonObject.has("chapterOrder")) {
                    dao.chapterOrder = jsonObject.getInt("chapterOrder")
                }
                if (jsonObject.has("cornId")) {
                    // cornId is read as a double and truncated, so 3.0 becomes 3.
                    dao.cornId = jsonObject.getDouble("cornId").toInt()
                }
                // A prior row with the same id and infoId supplies no, status and progress below,
                // so a repeated request keeps that row's state instead of starting at status 0.
                val existing = hasSelectDownloadByIdFiles(dao.id, dao.infoId)
                // Every chapter of one story shares a folder named by the MD5 of infoId under the
                // story cache path.
                val storyDir = File(
                    WebCons.STORY_CACHE_FILE_PATH + File.separator + MD5.md5(
                        dao.infoId
                    )
                )
                // Rejects a fileName whose resolved path leaves storyDir, such as "../x.txt", by
                // answering an empty map; a null fileName passes the check.
                if (!isInsideDir(storyDir, dao.fileName)) {
                    cb.run(HashMap<Any, Any>())
                    return
                }
                dao.path = storyDir.path + "/" + dao.fileName
                dao.sizeStr = "请稍等"
                dao.speed = ""
                if (existing != null && existing.isNotEmpty()) {
                    dao.no = existing[0].no
                    dao.status = existing[0].status
                    dao.progress = existing[0].progress
                } else {
                    dao.status = 0
                }
                createNewTask(dao, data, cb)
            } catch (e: JSONException) {
                // On malformed JSON the page receives an empty string, and the error is then
                // rethrown as a RuntimeException.
                cb.run("")
                throw RuntimeException(e)
            }
        }
    }
    @Deprecated("")
    var clearCaches: Unity.Method<*> = ClearCaches()
    var detailList: Unity.Method<*> = object : Unity.Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            // As in list, a numeric first element means no infoId, but here the answer is an empty
            // list.
            if ((args[0] as ArrayList<*>)[0] is Double) {
                cb.run(ArrayList<Any>())
                return
            }
            val infoId = (args[0] as ArrayList<*>)[0] as String
            val storyDetailList = downloadItems.getStoryDetailList(infoId)
            cb.run(storyDetailList)
        }
    }
    var cacheList: Unity.Method<*> = object : Unity.Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            try {
                // Any failure, including a list that has not been created yet, is answered with an
                // empty list.
                val storyCacheList = downloadItems.getStoryCacheList()
                cb.run(storyCacheList)
            } catch (e: Exception) {
                cb.run(ArrayList<Any>())
                e.printStackTrace()
            }
        }
    }
    var itemList: Unity.Method<*> = object : Unity.Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            // Expects a map with infoId, pageIndex and pageSize; if infoId is present but a page
            // field is missing, getInt throws and the page gets an empty list before the rethrow.
            val `object` = (args[0] as ArrayList<*>)[0] as Map<String?, Any?>
            val toJson = GsonUtil.mapToJson(`object`)
            val jsonObject: JSONObject
            try {
                jsonObject = JSONObject(toJson)
                if (jsonObject.has("infoId")) {
                    val infoId = jsonObject.getString("infoId")
                    val pageIndex = jsonObject.getInt("pageIndex")
                    val pageSize = jsonObject.getInt("pageSize")
                    val storyItemList = downloadItems.getStoryItemList(
                        infoId, pageIndex, pageSize
                    )
                    cb.run(storyItemList)
                } else {
                    cb.run(ArrayList<Any>())
                }
            } catch (e: JSONException) {
                cb.run(ArrayList<Any>())
                throw RuntimeException(e)
            }
        }
    }
    var removeAll: Unity.Method<*> = object : Unity.Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            // args[0][0] is the list of infoIds, walked from last to first, and "success" is
            // answered whatever removeStory does.
            val list: ArrayList<String> =
                (args[0] as ArrayList<*>)[0] as ArrayList<String>
            run {
                var i = list.size - 1
                while (i >= 0) {
                    // The lambda captures a val copy because i keeps changing; capturing i itself
                    // would read its value at the time the lambda runs.
                    val finalI = i
                    // removeStory gets three callbacks: save an updated dao, delete one file, and
                    // delete everything stored for that infoId.
                    downloadItems.removeStory(
                        list[i], { storyFileDao -> insertOrUpdateStory(storyFileDao) }, {
                        removeStoryFile(listOf(it))
                    }) {
                        removeStoryAll(list[finalI])
                    }
                    i--
                }
            }
            cb.run("success")
        }
    }

    /**
     * The database is read only on the first initialize after construction or unload, while the
     * in-memory list is rebuilt every time.
     */
    override fun onInitialize(initParams: Any?) {
        super.onInitialize(initParams)
        if (isFirst) {
            initFileData()
        }
        initDownList()
    }

    /**
     * Canonical paths resolve ".." and symlinks; the added separator keeps a sibling such as
     * ".../abc2" from matching base ".../abc".
     */
    private fun isInsideDir(dir: File, name: String?): Boolean {
        if (name == null) return true
        val basePath = dir.canonicalPath
        val targetPath = File(dir, name).canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Snapshot of all stored rows, filled by initFileData and read by the restore loop in
     * initDownList.
     */
    private val dbList: MutableList<StoryFileDao> = ArrayList()
    private fun initFileData() {
        // The flag is cleared first, so a later initialize skips this reload until unload sets it
        // again.
        isFirst = false
        dbList.clear()
        val storyFileDaos = selectDownloadedFiles()
        if (storyFileDaos != null) {
            dbList.addAll(storyFileDaos)
        }
    }

    var isFirst = true
    private fun initDownList() {
        val userId = ZSpUtils.getString("appUserId")
        // The parallel limit is stored per user as a string and defaults to "1"; a value that is
        // not a number makes toInt throw.
        val downloadCount = ZSpUtils.getString(userId + "_downloadCount", "1")
        DownloadDispatcher.setMaxParallelRunningCount(downloadCount.toInt())
        // Restores add from several threads while the page reads the list.
        downloadItems = CopyOnWriteArrayList()

        measureTimeMillis {
            // One IO coroutine walks dbList and starts a child per row, so rows are restored
            // concurrently and can finish in any order.
            GlobalScope.launch(Dispatchers.IO) {
                for (i in dbList.indices) {
                    // Each row gets its own MainScope, which is passed to createNewTask and
                    // cancelled there once the item is registered.
                    val scope = MainScope()
                    scope.launch(Dispatchers.IO) {
                        val data = FileDownloadData()
                        try {
                            data.setDownloadData(dbList[i].customaryInfo)
                            createNewTask(dbList[i], data, null, scope)
                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * A null cb means a row is being restored from the database; a non-null cb means a new request
     * from the page.
     */
    private fun createNewTask(storyFileDao: StoryFileDao, data: FileDownloadData, cb: Unity.MethodCallback<Any?>? = null, mainScope: CoroutineScope? = null) {

        val item = CustomStoryDownloadItem()
        item.webViewFragment = webViewFragment
        item.executor = executor
        // The key is infoId followed directly by id, so infoId "12" with id "7" gives "127".
        item.downloadId = storyFileDao.infoId + "" + storyFileDao.id
        // When the item reports removal, it is dropped from both this manager's list and the
        // application-wide list.
        item.setDownRemove { storyDownloadItem, _, _ ->
            downloadItems?.remove(storyDownloadItem)
            WebApplication.storyList.remove(storyDownloadItem)
        }
        // On restore, a stored info map without userId gets the current user added, is saved
        // again, and replaces the item content, but only when a user id is stored.
        if (cb == null) {
            val customaryInfo = storyFileDao.customaryInfo
            if (customaryInfo != null) {
                try {
                    val map: HashMap<Any?, Any?>? =
                        GsonUtil.jsonToObject(
                            customaryInfo,
                            HashMap::class.java
                        ) as? HashMap<Any?, Any?>
                    if (map != null) {
                        val userId = ZSpUtils.getString("appUserId")
                        if (!map.containsKey("userId") && !TextUtils.isEmpty(userId)) {
                            map["userId"] = userId
                            storyFileDao.customaryInfo = GsonUtil.beanToJson(map)
                            insertOrUpdateStory(storyFileDao)
                            data.setDownloadData(storyFileDao.customaryInfo)
                        }
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }
        item.setContent(data)
        val storyDir = File(WebCons.STORY_CACHE_FILE_PATH, MD5.md5(storyFileDao.infoId))
        val cover = File(storyDir, storyFileDao.infoId + ".jpg")
        // Fetches the cover when the story folder is missing, or when infoId.jpg inside it is
        // missing or empty.
        if (!storyDir.exists() || !cover.exists() || cover.exists() && cover.length() == 0L) {
            downloadImg(storyFileDao)
        }


        // The task is started with the item's listener before initWithInfo links the dao and task
        // to the item.
        var fileDownloadTask = StoryFileDownloadTask(storyFileDao)
        fileDownloadTask.download(item.listener)

        item.initWithInfo(storyFileDao, fileDownloadTask)
        // New requests are saved as built; restored rows with status 0, 1 or 5 are moved to 2 and
        // saved, and other statuses stay unchanged.
        if (cb != null) {
            insertOrUpdateStory(storyFileDao)
        } else {
            if (storyFileDao.status == 1 || storyFileDao.status == 0 || storyFileDao.status == 5) {
                storyFileDao.status = 2
                insertOrUpdateStory(storyFileDao)
            }
        }

        //队列添加这一项; restores add from several threads at once, and both lists keep one order
        try {
            synchronized(WebApplication.storyList) {
                downloadItems?.add(item)
                WebApplication.storyList.add(item)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        if (cb != null) {
            cb.run(item)
        }
        // Ends the per-row scope passed in by the restore loop; new requests pass none.
        if (mainScope != null) mainScope.cancel()

    }

    /**
     * Starts every task whose dao status is neither 4 nor 1.
     */
    override fun startAllTask() {
        super.startAllTask()
        if (downloadItems != null) {
            for (i in downloadItems!!.indices) {
                val item = downloadItems!![i]
                if (item.fileDownloadTask != null && item.getStoryFileDao().status != 4 && item.getStoryFileDao().status != 1) {
                    item.fileDownloadTask.start()
                }
            }
        }

    }

    /**
     * Pauses every task whose dao status is not 2.
     */
    override fun pauseAllTask() {
        super.pauseAllTask()
        if (downloadItems != null) {
            for (i in downloadItems!!.indices) {
                val item = downloadItems!![i]
                if (item.fileDownloadTask != null && item.getStoryFileDao().status != 2) {
                    item.fileDownloadTask.pause()
                }
            }
        }

    }

    /**
     * Returns null when the query throws a DbException, so initFileData leaves dbList empty.
     */
    private fun selectDownloadedFiles(): List<StoryFileDao>? {
        val dbManager = DbHelper.getDbManager()
        var storyFileDaos: MutableList<StoryFileDao>? = null
        try {
            storyFileDaos = dbManager.selector(StoryFileDao::class.java).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return storyFileDaos
    }

    /**
     * Matches rows on both id and infoId; a query error yields null, which download treats like no
     * match.
     */
    private fun hasSelectDownloadByIdFiles(id: String, infoId: String): List<StoryFileDao>? {
        val dbManager = DbHelper.getDbManager()
        var storyFileDaos: MutableList<StoryFileDao>? = null
        try {
            storyFileDaos = dbManager.selector(StoryFileDao::class.java).where("id", "=", id).and(
                "infoId",
                "=",
                infoId
            ).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return storyFileDaos
    }

    /**
     * Resetting isFirst makes the next initialize reload rows from the database after both lists
     * are cleared here.
     */
    override fun unload() {
        super.unload()
        try {
            isFirst = true
            pauseAllTask()

            downloadItems?.clear()

            WebApplication.storyList.clear()

        } catch (throwable: NoClassDefFoundError) {
        }
    }

    /**
     * Forwards the image address, infoId, cache path and 0 to the downloadImg overload that takes
     * those four values.
     */
    private fun downloadImg(storyFileDao: StoryFileDao?) {
        if (storyFileDao!=null) {
            downloadImg(
                storyFileDao.imgADdr,
                storyFileDao.infoId, WebCons.STORY_CACHE_FILE_PATH, 0
            )
        }
    }

    private val itemDetail: Unity.Method<*> =
        object : Unity.Method<Any?>() {
            override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
                // Needs infoId and id; with infoId but no id, getString throws and the page gets
                // null before the rethrow.
                val `object` = (args[0] as ArrayList<*>)[0] as Map<String?, Any?>
                val toJson = GsonUtil.mapToJson(`object`)
                val jsonObject: JSONObject
                try {
                    jsonObject = JSONObject(toJson)
                    if (jsonObject.has("infoId")) {
                        val infoId = jsonObject.getString("infoId")
                        val id = jsonObject.getString("id")
                        val storyItem = downloadItems.getStoryItemDetail(
                            infoId, id
                        )
                        cb.run(storyItem)
                    } else {
                        cb.run(null)
                    }
                } catch (e: JSONException) {
                    cb.run(null)
                    throw RuntimeException(e)
                }
            }
        }
    private val getDownloadMsg: Unity.Method<*> =
        object : Unity.Method<Any?>() {
            override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
                val params = args[0] as ArrayList<*>
                // An empty argument list, or any error from the lookup, is answered with an empty
                // list.
                if (!params.isEmpty()) {
                    try {
                        val msgStory = downloadItems.getDownloadMsgStory(
                            params[0] as String
                        )
                        cb.run(msgStory)
                    } catch (e: Exception) {
                        cb.run(ArrayList<Any>())
                        e.printStackTrace()
                    }
                } else {
                    cb.run(ArrayList<Any>())
                }
            }
        }
    private val updateDataItem: Unity.Method<*> =
        object : Unity.Method<Any?>() {
            override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
                // The page always gets an empty list back, whether the update succeeds or throws.
                try {
                    val userId = ZSpUtils.getString("appUserId")
                    val infoId = (args[0] as ArrayList<*>)[0] as String
                    val id = (args[0] as ArrayList<*>)[1] as String
                    // The block appends the user to the first in-memory item matching both id and
                    // infoId, keeping its stored info in step with the database update.
                    updateStoryItem(infoId, id, userId) {
                        if (downloadItems != null) {
                            for (item in downloadItems!!) {
                                try {
                                    if (item.getStoryFileDao()
                                            .getId() == id && item.getStoryFileDao()
                                            .getInfoId() == infoId
                                    ) {
                                        val customaryInfo = item.getStoryFileDao().getCustomaryInfo()
                                        if (customaryInfo != null) {
                                            val map = GsonUtils.fromJson<HashMap<Any?, Any?>>(
                                                    customaryInfo,
                                                    HashMap::class.java as Type
                                                )

                                            if (map.containsKey("userId")) {
                                                // Existing ids are joined with a comma, so "u1" plus
                                                // the user "u2" becomes "u1,u2".
                                                map["userId"] = "${map["userId"]},$userId"
                                            } else {
                                                map["userId"] = userId
                                            }

                                            item.getStoryFileDao()
                                                .setCustomaryInfo(GsonUtils.toJson(map))
                                            // only the first matching item is updated
                                            return@updateStoryItem
                                        }
                                    }
                                } catch (throwable: Throwable) {
                                    throwable.printStackTrace()
                                }
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
                cb.run(ArrayList<Any>())
            }
        }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below the method properties it registers or it would register nulls.
     */
    init {
        registerMethod("list", list)
        registerMethod("download", download)
        registerMethod("startAll", startAll)
        registerMethod("maxDownloadingCount", maxDownloadingCount)
        registerMethod("clearCaches", clearCaches)
        registerMethod("detailList", detailList)
        registerMethod("cacheList", cacheList)
        registerMethod("itemList", itemList)
        registerMethod("removeAll", removeAll)
        registerMethod("itemDetail", itemDetail)
        registerMethod("getDownloadMsg", getDownloadMsg)
        registerMethod("updateDataItem", updateDataItem)
    }

    /**
     * Pauses every item that has a task, whatever its status, unlike pauseAllTask, which skips
     * status 2.
     */
    fun ondestroy(){
        if (downloadItems != null && !downloadItems!!.isEmpty()) {
            for (i in downloadItems!!.indices) {
                val item = downloadItems!![i]
                if (item.fileDownloadTask != null) {
                    item.fileDownloadTask.pause()
                }
            }
        }
    }

    /**
     * Deprecated form of removeAll: args[0] is the list of infoIds itself.
     */
    inner class ClearCaches : Unity.Method<Any?>() {
        /**
         * Each infoId goes through removeStory with the same three callbacks as removeAll, in list
         * order, and the answer is always "success".
         */
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any) {
            val infoIds = args[0] as ArrayList<String>
            for (infoId in infoIds) {
                downloadItems.removeStory(infoId, { insertOrUpdateStory(it) }, { removeStoryFile(listOf(it)) }) {
                    removeStoryAll(infoId)
                }
            }
            cb.run("success")
        }
    }
}
