/*
 * Exposes comic chapter downloads to a web page as named Unity methods, and keeps an in-memory
 * list of download items backed by a database table. The first onInitialize after construction or
 * unload loads every stored row into dbList. Each onInitialize then rebuilds downloadItems by
 * sending each row through createNewTask on IO coroutines. The page's "download" call builds a
 * CartoonFileDao from its arguments, resolves local paths, merges any stored row for the same
 * chapter and also goes through createNewTask, which adds the finished item to both downloadItems
 * and WebApplication.cartoonList. The listing methods only read downloadItems through extension
 * functions, and unload pauses every task and empties both lists.
 */
package com.cj.webapp_Start.plugin.unity

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.cj.module_base.base.WebCons
import com.cj.module_base.util.GsonUtil
import com.cj.module_base.util.ZSpUtils
import com.cj.mudule_file_download.CartoonFileDownloadTask
import com.cj.mudule_file_download.data.FileDownloadData
import com.cj.mudule_file_download.db.DbHelper
import com.cj.mudule_file_download.model.CartoonFileDao
import com.cj.webapp_Start.base.BaseUnity
import com.cj.webapp_Start.base.WebApplication
import com.cj.webapp_Start.utils.getCartoonCacheList
import com.cj.webapp_Start.utils.getCartoonDownDetailList
import com.cj.webapp_Start.utils.getCartoonItemDetail
import com.cj.webapp_Start.utils.getCartoonItemList
import com.cj.webapp_Start.utils.getCartoonList
import com.cj.webapp_Start.utils.getDownloadMsgCartoon
import com.cj.webapp_Start.utils.removeCartoon
import com.cj.webapp_Start.utils.updateCartoonItem
import com.gen.mh.webapps.unity.Unity
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import java.io.File
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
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

/**
 * The constructor is private, so the companion's instance getter is the only way to obtain a
 * manager.
 */
class CustomCartoonDownloadManager private constructor() : BaseUnity() {
    /**
     * Stays null until initDownList first runs, and each initDownList call replaces it with a
     * fresh list; the nullable receiver is passed straight to the listing extension functions.
     */
    private var downloadItems: MutableList<CustomCartoonDownloadItem>? = null
    /**
     * When true, the next onInitialize reloads rows from the database; initFileData sets it to
     * false and unload sets it back to true.
     */
    var isFirst = true

    /**
     * args[0] is a list of [infoId, id]; after updateCartoonItem is called with the current
     * userId, the matching in-memory item's customaryInfo gets that userId merged into its
     * "userId" field.
     */
    private val updateDataItem = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            try {
                val userId = ZSpUtils.getString("appUserId")
                // A wrong argument shape throws here and is caught by the outer catch, so the
                // callback is still answered.
                val infoId = (args[0] as ArrayList<*>)[0] as String
                val id = (args[0] as ArrayList<*>)[1] as String
                updateCartoonItem(infoId, id, userId) {
                    val items = downloadItems
                    if (items != null) {
                        for (item in items) {
                            try {
                                if (item.cartoonFileDao.id == id && item.cartoonFileDao.infoId == infoId) {
                                    // Items without customaryInfo are skipped instead of failing
                                    // the whole loop.
                                    val customaryInfo = item.cartoonFileDao.customaryInfo ?: continue
                                    val info: HashMap<String, Any?> =
                                        GsonUtils.fromJson(customaryInfo, HashMap::class.java as Type)
                                    if (info.containsKey("userId")) {
                                        // Ids are joined with commas, so a stored "u1" plus
                                        // current user "u2" becomes "u1,u2".
                                        info["userId"] = "${info["userId"]},$userId"
                                    } else {
                                        info["userId"] = userId
                                    }
                                    item.cartoonFileDao.customaryInfo = GsonUtils.toJson(info)
                                    // Only the first item that matches both infoId and id is
                                    // updated.
                                    return@updateCartoonItem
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
            // Always answers an empty list once updateCartoonItem returns, whether or not a
            // matching item was found or an exception occurred.
            cb.run(arrayListOf<Any>())
        }
    }

    @Deprecated("")
    var list: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            // A Double first argument returns a copy of every item instead of filtering by infoId;
            // this requires initDownList to have run already, because of the !! on downloadItems.
            if ((args[0] as ArrayList<*>)[0] is Double) {
                cb.run(downloadItems!!.toMutableList())
                return
            }
            val infoId = (args[0] as ArrayList<*>)[0]!! as String
            cb.run(downloadItems.getCartoonList(infoId))
        }
    }

    var detailList: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            // A Double first argument has no infoId to filter by, so an empty list is returned.
            if ((args[0] as ArrayList<*>)[0] is Double) {
                cb.run(arrayListOf<Any>())
                return
            }
            val infoId = (args[0] as ArrayList<*>)[0]!! as String
            cb.run(downloadItems.getCartoonDownDetailList(infoId))
        }
    }

    var cacheList: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            try {
                // Any exception while building the cache list is answered with an empty list.
                cb.run(downloadItems.getCartoonCacheList())
            } catch (e: Exception) {
                cb.run(arrayListOf<Any>())
                e.printStackTrace()
            }
        }
    }

    var itemList: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            val params = args[0] as ArrayList<*>
            // The request map is turned into JSON and parsed again, so getInt and getString below
            // apply org.json's type coercion.
            val json = GsonUtil.mapToJson(params[0] as Map<String, *>)
            try {
                val jsonObject = JSONObject(json)
                if (jsonObject.has("infoId")) {
                    val infoId = jsonObject.getString("infoId")
                    // pageIndex and pageSize are required whenever infoId is present; a missing
                    // key throws JSONException.
                    val pageIndex = jsonObject.getInt("pageIndex")
                    val pageSize = jsonObject.getInt("pageSize")
                    cb.run(
                        downloadItems.getCartoonItemList(
                            infoId,
                            pageIndex,
                            pageSize
                        )
                    )
                } else {
                    cb.run(arrayListOf<Any>())
                }
            } catch (e: JSONException) {
                // The page gets an empty list first, and then the error is rethrown as a
                // RuntimeException.
                cb.run(arrayListOf<Any>())
                throw RuntimeException(e)
            }
        }
    }

    var download: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            // args[0] is [urls, metadata map], and the same map becomes both the download data and
            // the row's customaryInfo.
            val urls: ArrayList<String> = (args[0] as ArrayList<*>)[0] as ArrayList<String>
            val map: Map<String, *> = (args[0] as ArrayList<*>)[1] as Map<String, *>
            // An empty map is echoed back and no task is created.
            if (map.isEmpty()) {
                cb.run(map)
                return
            }
            val downloadData = FileDownloadData()
            downloadData.downloadData = GsonUtil.mapToJson(map)
            val customaryInfo = GsonUtil.mapToJson(map)
            try {
                val cartoonFileDao = CartoonFileDao()
                cartoonFileDao.customaryInfo = GsonUtil.mapToJson(map)
                val decodedUrls = mutableListOf<String?>()
                for (i in urls.indices) {
                    val url = urls[i]
                    val baseUrl = url.substring(url.indexOf("http"))
                    val decodedUrl = URLDecoder.decode(baseUrl)
                    decodedUrls.add(decodedUrl)
                }
                cartoonFileDao.url = decodedUrls
                // Each field is copied only when its key is present; absent keys leave the
                // CartoonFileDao defaults in place.
                val jsonObject = JSONObject(customaryInfo)
                if (jsonObject.has("id")) {
                    cartoonFileDao.id = jsonObject.getString("id")
                }
                if (jsonObject.has("infoId")) {
                    cartoonFileDao.infoId = jsonObject.getString("infoId")
                }
                if (jsonObject.has("format")) {
                    cartoonFileDao.fileType = jsonObject.getString("format")
                }
                if (jsonObject.has("chapterName")) {
                    cartoonFileDao.fileName = jsonObject.getString("chapterName")
                }
                if (jsonObject.has("size")) {
                    cartoonFileDao.size = jsonObject.getDouble("size")
                }
                if (jsonObject.has("downloadTime")) {
                    cartoonFileDao.createTime = jsonObject.getLong("downloadTime")
                }
                if (jsonObject.has("imgADdr")) {
                    cartoonFileDao.imgADdr = jsonObject.getString("imgADdr")
                }
                if (jsonObject.has("horizontal")) {
                    cartoonFileDao.horizontal = jsonObject.getString("horizontal")
                }
                if (jsonObject.has("chapterOrder")) {
                    cartoonFileDao.chapterOrder = jsonObject.getInt("chapterOrder")
                }
                if (jsonObject.has("cornId")) {
                    // cornId is read as a double and truncated, so both 3.0 and 3.7 become 3.
                    cartoonFileDao.cornId = jsonObject.getDouble("cornId").toInt()
                }
                // setPath must run after url, infoId and fileName are set, because it builds paths
                // from them; a name that escapes the cache folder throws IllegalArgumentException,
                // which the catch below answers with "".
                setPath(cartoonFileDao)

                // Looks for a stored row with the same chapter name and infoId; when one exists,
                // its no, status and progress are carried over so the new item continues that row.
                val list = hasSelectDownloadByIdFiles(
                    cartoonFileDao.fileName, cartoonFileDao.infoId
                )
                //初始化显示Progress
                cartoonFileDao.sizeStr = "请稍等"
                cartoonFileDao.speed = ""
                if (list.isNullOrEmpty()) {
                    cartoonFileDao.status = 0
                    cartoonFileDao.errorList = mutableListOf()
                } else {
                    cartoonFileDao.no = list[0].no
                    cartoonFileDao.status = list[0].status
                    cartoonFileDao.progress = list[0].progress
                }
                // createNewTask answers cb with the new item.
                createNewTask(cartoonFileDao, downloadData, cb)
            } catch (e: IllegalArgumentException) {
                cb.run("")
                e.printStackTrace()
            } catch (e: JSONException) {
                cb.run("")
                throw RuntimeException(e)
            }
        }
    }

    @Deprecated("")
    var clearCaches: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            // Unlike removeAll, args[0] is itself the list of infoIds; removeCartoon gets
            // callbacks to update a row, delete one row, or delete every row of that infoId.
            val infoIds = args[0] as ArrayList<String>
            for (i in infoIds.indices) {
                downloadItems.removeCartoon(
                    infoIds[i],
                    updateDb = { dao: CartoonFileDao ->
                        insertOrUpdateCartoon(dao)
                    },
                    deleteDb = { dao: CartoonFileDao ->
                        removeCartoonFile(listOf(dao))
                    },
                    delAll = {
                        removeCartoonAll(infoIds[i])
                    })
            }
            cb.run("success")
        }
    }
    var removeAll: Unity.Method<*> = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            // Here the id list is nested as the first element of args[0], and it is walked from
            // last to first.
            val itemIdList = (args[0] as ArrayList<*>)[0] as ArrayList<String>
            for (i in itemIdList.indices.reversed()) {
                downloadItems.removeCartoon(
                    itemIdList[i],
                    updateDb = { dao: CartoonFileDao ->
                        insertOrUpdateCartoon(dao)
                    },
                    deleteDb = { dao: CartoonFileDao ->
                        removeCartoonFile(listOf(dao))
                    },
                    delAll = {
                        removeCartoonAll(itemIdList[i])
                    })
            }
            cb.run("success")
        }
    }
    private val itemDetail = object : Method<Any?>() {
        override fun call(cb: Unity.MethodCallback<Any?>, vararg args: Any?) {
            // Both infoId and id are required; without infoId the answer is null, and a missing id
            // throws JSONException.
            val request: Map<String, *> = (args[0] as ArrayList<*>)[0] as Map<String, *>
            val json = GsonUtil.mapToJson(request)
            try {
                val jsonObject = JSONObject(json)
                if (jsonObject.has("infoId")) {
                    val infoId = jsonObject.getString("infoId")
                    val id = jsonObject.getString("id")
                    cb.run(downloadItems.getCartoonItemDetail(infoId, id))
                } else {
                    cb.run(null)
                }
            } catch (e: JSONException) {
                cb.run(null)
                // null is sent to the page before the error is rethrown.
                throw RuntimeException(e)
            }
        }
    }

    /**
     * getDownloadMsg  获取当前infoId是否已经加入下载
     */
    private val getDownloadMsg = object : Method<Any>() {
        override fun call(cb: Unity.MethodCallback<Any>, vararg args: Any?) {
            // params[0] is the infoId; empty params or any exception are answered with an empty
            // list.
            val params = args[0] as ArrayList<String>
            if (params.isNotEmpty()) {
                try {
                    cb.run(downloadItems.getDownloadMsgCartoon(params[0]))
                } catch (e: Exception) {
                    cb.run(arrayListOf<Any>())
                    e.printStackTrace()
                }
            } else {
                cb.run(arrayListOf<Any>())
            }
        }
    }

    // Registered after all method properties are initialized
    init {
        // Kotlin runs property initializers and init blocks in source order, so this block must
        // stay below every method property it registers.
        this.registerMethod("list", this.list)
        this.registerMethod("detailList", this.detailList)
        this.registerMethod("download", this.download)
        this.registerMethod("startAll", startAll)
        this.registerMethod("maxDownloadingCount", maxDownloadingCount)
        this.registerMethod("clearCaches", clearCaches)
        this.registerMethod("detailList", detailList)
        this.registerMethod("cacheList", cacheList)
        this.registerMethod("itemList", itemList)
        this.registerMethod("removeAll", removeAll)
        this.registerMethod("itemDetail", itemDetail)
        this.registerMethod("getDownloadMsg", getDownloadMsg)
        this.registerMethod("updateDataItem", updateDataItem)
    }


    companion object {
        private var manager: CustomCartoonDownloadManager? = null

        /**
         * Creates the manager on first access and returns that same object on every later call
         * while manager stays set.
         */
        @get:Throws(NoClassDefFoundError::class)
        val instance: CustomCartoonDownloadManager
            get() {
                if (manager == null) {
                    manager = CustomCartoonDownloadManager()
                }
                return manager!!
            }
    }


    /**
     * Starts each item that has a task, unless its status is 4 or 1.
     */
    override fun startAllTask() {
        super.startAllTask()
        if (downloadItems != null) {
            var i = 0
            // The size is read once before the loop.
            val size = downloadItems!!.size
            while (i < size) {
                val downloadItem = downloadItems!![i]
                if (downloadItem.fileDownloadTask != null) {
                    if (downloadItem.cartoonFileDao.status != 4 && downloadItem.cartoonFileDao.status != 1) {
                        downloadItem.fileDownloadTask.start()
                    }
                }
                ++i
            }
        }
    }

    /**
     * Pauses each item that has a task, unless its status is 2.
     */
    override fun pauseAllTask() {
        super.pauseAllTask()
        if (downloadItems != null) {
            var i = 0
            val size = downloadItems!!.size
            while (i < size) {
                val downloadItem = downloadItems!![i]
                if (downloadItem.fileDownloadTask != null) {
                    if (downloadItem.cartoonFileDao.status != 2
                    ) {
                        downloadItem.fileDownloadTask.pause()
                    }
                }
                ++i
            }
        }
    }


    /**
     * The database is read only when isFirst is set, but the item list is rebuilt on every
     * initialize.
     */
    override fun onInitialize(initParams: Any?) {
        super.onInitialize(initParams)
        if (isFirst) initFileData()
        initDownList()
    }

    private fun initFileData() {
        isFirst = false
        //这步不删除的话，每次都会有重复的数据
        dbList.clear()
        // This local value shadows the property, which is why the copy below goes through
        // this.dbList.
        val dbList: List<CartoonFileDao>? = selectDownloadedFiles()
        if (dbList != null) {
            this.dbList.addAll(dbList)
        }
    }

    /**
     * Snapshot of stored rows, filled by initFileData and read by the restore coroutines in
     * initDownList.
     */
    private val dbList = mutableListOf<CartoonFileDao>()
    private fun initDownList() {
        val userId = ZSpUtils.getString("appUserId")
        // The parallel limit is read from the per-user key "<userId>_downloadCount" with a default
        // of "1"; a value that is not a number throws NumberFormatException.
        DownloadDispatcher.setMaxParallelRunningCount(
            Integer.parseInt(
                ZSpUtils.getString(
                    userId + "_downloadCount", "1"
                )
            )
        )
        // Restores add from several threads while the page reads the list.
        downloadItems = CopyOnWriteArrayList()
        var time: Long = System.currentTimeMillis()
        // Each row gets its own MainScope launched on IO, which createNewTask cancels when it
        // finishes, so rows are restored concurrently and items can reach downloadItems in a
        // different order from dbList.
        GlobalScope.launch(Dispatchers.IO) {
            for (i in dbList.indices) {
                val scope = MainScope()
                scope.launch(Dispatchers.IO) {
                    val downloadData = FileDownloadData()
                    try {
                        // The stored customaryInfo becomes the download data, and the null
                        // callback marks this as a restore.
                        downloadData.downloadData = dbList[i].customaryInfo
                        createNewTask(dbList[i], downloadData, null, scope)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
        time = System.currentTimeMillis() - time
    }

    /**
     * A non-null cb means a new download from the page and a null cb means a restore from the
     * database. Steps run in this order: build the item, set its content, fetch missing covers,
     * start the task, save the row, add to both lists, answer cb, then cancel the scope.
     */
    fun createNewTask(
        cartoonFileDao: CartoonFileDao, downloadData: FileDownloadData,
        cb: Unity.MethodCallback<Any?>?, mainScope: CoroutineScope? = null
    ) {

        val downloadItem = CustomCartoonDownloadItem()
        downloadItem.webViewFragment = webViewFragment
        downloadItem.setExecutor(executor)
        // The id is a plain concatenation, so infoId "12" with id "7" gives "127".
        downloadItem.downloadId = cartoonFileDao.infoId + cartoonFileDao.id
        // When the item reports removal, it is dropped from downloadItems and from
        // WebApplication.cartoonList.
        downloadItem.setDownRemove { _, cartoonItem, _ ->
            try {
                if (downloadItems != null) downloadItems!!.remove(cartoonItem)
                WebApplication.cartoonList.remove(cartoonItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (cb != null) {
            // New downloads use the page's data exactly as given.
            downloadItem.setContent(downloadData)
        } else {
            val customaryInfo: String? = cartoonFileDao.customaryInfo
            customaryInfo?.let {
                try {
                    // On restore, a stored row without a userId gets the current user's id, as
                    // long as it is non-empty; the row is then saved and downloadData refreshed so
                    // the item's content includes it. A parse failure falls back to the raw data.
                    val info = GsonUtil.jsonToObject(customaryInfo, HashMap::class.java) as? HashMap<Any?, Any?>
                    if (info != null) {
                        val userId = ZSpUtils.getString("appUserId")
                        if (!info.containsKey("userId") && !TextUtils.isEmpty(userId)) {
                            info["userId"] = userId
                            cartoonFileDao.customaryInfo = GsonUtil.beanToJson(info)
                            insertOrUpdateCartoon(cartoonFileDao)
                            downloadData.downloadData = cartoonFileDao.customaryInfo
                        }
                        downloadItem.setContent(downloadData)
                    } else {
                        downloadItem.setContent(downloadData)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    downloadItem.setContent(downloadData)
                }
            } ?: run {
                downloadItem.setContent(downloadData)
            }
        }
        //文件下载前，先下载封面
        val cartoonDir = File(
            WebCons.CARTOON_CACHE_FILE_PATH, MD5.md5(cartoonFileDao.infoId)
        )
        val cover = File(cartoonDir, cartoonFileDao.infoId + ".jpg")
        // The cover is fetched when its folder or file is missing or the file is empty; the
        // horizontal cover below follows the same rule with an "_horizontal" suffix.
        if (!cartoonDir.exists() || !cover.exists() || (cover.exists() && cover.length() == 0L)
        ) {
            downloadImg(cartoonFileDao, false)
        }
        val horizontalCover =
            File(cartoonDir, cartoonFileDao.infoId + "_horizontal" + ".jpg")
        if (!cartoonDir.exists() || !horizontalCover.exists() || (horizontalCover.exists() && horizontalCover.length() == 0L)) {
            downloadImg(cartoonFileDao, true)
        }

        //download file cartoon download
        val task = CartoonFileDownloadTask(cartoonFileDao)
        // The task starts with the item's listener before initWithInfo attaches the task to the
        // item.
        task.download(downloadItem.listener)
        downloadItem.initWithInfo(cartoonFileDao, task)
        // New downloads are always saved. Restored rows with status 1, 0 or 5 are rewritten to 2
        // and saved, and any other status is left unchanged.
        if (cb != null) {
            insertOrUpdateCartoon(cartoonFileDao)
        } else {
            if (cartoonFileDao.status == 1 || cartoonFileDao.status == 0 || cartoonFileDao.status == 5) {
                cartoonFileDao.status = 2
                insertOrUpdateCartoon(cartoonFileDao)
            }
        }
        try {
            // The item is added to both lists only after its task is set up, so listing methods
            // never see a half-built item. Restores add from several threads at once, and both
            // lists keep one order.
            synchronized(WebApplication.cartoonList) {
                if (downloadItems != null) downloadItems!!.add(downloadItem)
                WebApplication.cartoonList.add(downloadItem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The page receives the download item itself.
        if (cb != null) cb.run(downloadItem)
        // Cancels the per-row scope created by initDownList once that row is restored; as the last
        // step, it skips nothing in this method.
        if (mainScope != null) mainScope.cancel()
    }


    /**
     * Resets isFirst so the next onInitialize reloads from the database, then pauses all tasks and
     * empties both lists; a NoClassDefFoundError during this is ignored.
     */
    override fun unload() {
        super.unload()
        try {
            isFirst = true
            pauseAllTask()
            if (downloadItems != null) {
                downloadItems!!.clear()
            }
            WebApplication.cartoonList.clear()
        } catch (throwable: NoClassDefFoundError) {
        }

    }

    /**
     * Returns every stored row, or null when the query throws DbException.
     */
    private fun selectDownloadedFiles(): List<CartoonFileDao>? {
        val dbManager = DbHelper.getDbManager()
        var downloadedList: List<CartoonFileDao>? = null
        try {
            downloadedList = dbManager.selector(CartoonFileDao::class.java).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return downloadedList
    }

    // 仅仅用于下载条漫图片
    private fun downloadImg(cartoonFileDao: CartoonFileDao?, horizontal: Boolean) {
        // A null dao does nothing; otherwise the call passes to the six-argument downloadImg with
        // the cover address, horizontal flag, infoId, cache path and 1.
        cartoonFileDao?.let {
            downloadImg(it.imgADdr, it.horizontal, horizontal, it.infoId, WebCons.CARTOON_CACHE_FILE_PATH, 1)
        }
    }

    /**
     * Matches rows on the file_name column and infoId; returns null when the query throws
     * DbException.
     */
    private fun hasSelectDownloadByIdFiles(
        fileName: String, infoId: String
    ): List<CartoonFileDao>? {
        val dbManager = DbHelper.getDbManager()
        var downloadedList: List<CartoonFileDao>? = null
        try {
            downloadedList = dbManager.selector(CartoonFileDao::class.java).where(
                "file_name", "=", fileName
            ).and("infoId", "=", infoId).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return downloadedList
    }


    /**
     * 设置本地存储地址
     *
     * @param cartoonFileDao cartoonFileDao
     */
    private fun setPath(cartoonFileDao: CartoonFileDao) {
        val urls: List<String> = cartoonFileDao.getUrlList()
        val baseDir = File(
            WebCons.CARTOON_CACHE_FILE_PATH + File.separator + MD5.md5(cartoonFileDao.infoId)
        )
        val chapterDir = File(
            WebCons.CARTOON_CACHE_FILE_PATH + File.separator + MD5.md5(cartoonFileDao.infoId) + File.separator + cartoonFileDao.fileName
        )
        // A chapter name such as "../x" resolves outside the infoId folder and is rejected.
        if (!isInsideDir(baseDir, chapterDir)) {
            throw IllegalArgumentException("Invalid chapter name")
        }
        val fileList = mutableListOf<String>()
        val slicedMap = hashMapOf<String, String>()
        for (url in urls) {
            val fileName = url.substring(url.lastIndexOf("/") + 1)
            val filePath = chapterDir.path + "/" + fileName
            // The last url segment is checked as well, since it becomes part of the file path.
            if (!isInsideDir(baseDir, File(filePath))) {
                throw IllegalArgumentException("Invalid file name")
            }
            fileList.add(filePath)
            slicedMap[fileName] = ""
        }
        cartoonFileDao.path = fileList
    }

    /**
     * Compares canonical paths with a trailing separator, so the base folder itself and a sibling
     * such as "baseX" both return false; canonicalPath can throw IOException.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        return file.canonicalPath.startsWith(basePath + File.separator)
    }

    /**
     * Pauses every item that has a task, whatever its status, unlike pauseAllTask; the lists are
     * left intact.
     */
    fun ondestroy() {
        if (downloadItems != null) {
            for (i in 0 until downloadItems!!.size) {
                val downloadItem = downloadItems!![i]
                if (downloadItem.fileDownloadTask != null) {
                    downloadItem.fileDownloadTask.pause()
                }
            }
        }
    }

}
