/*
 * Provides extension functions over in-memory lists of downloaded story, story sound and cartoon
 * items, all keyed by infoId. Most queries keep an item only when its dao's customaryInfo JSON
 * holds a comma-separated "userId" value that includes the id stored under "appUserId" in
 * ZSpUtils. The cache-list builders group items by infoId into StoryToH5Data entries and call
 * queryCover for cover paths. The remove and update functions edit the same "userId" list and
 * write through DbHelper or caller callbacks, and the remove functions also trim the
 * WebApplication lists at the same index. File-reading helpers and download-state code mappings
 * follow at the end.
 */
@file:JvmName("ListkxtKt")

package com.cj.webapp_Start.utils

import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.cj.module_base.base.WebCons
import com.cj.module_base.util.GsonUtil
import com.cj.module_base.util.ZSpUtils
import com.cj.module_base.util.decodeIMGFileToString
import com.cj.mudule_file_download.db.DbHelper
import com.cj.mudule_file_download.model.CartoonFileDao
import com.cj.mudule_file_download.model.CoverDao
import com.cj.mudule_file_download.model.StoryFileDao
import com.cj.mudule_file_download.model.StorySoundFileDao
import com.cj.webapp_Start.base.WebApplication
import com.cj.webapp_Start.plugin.Base64Utils
import com.cj.webapp_Start.plugin.bean.ListItemData
import com.cj.webapp_Start.plugin.bean.StoryToH5Data
import com.cj.webapp_Start.plugin.unity.CustomCartoonDownloadItem
import com.cj.webapp_Start.plugin.unity.CustomStoryDownloadItem
import com.cj.webapp_Start.plugin.unity.CustomStorySoundDownloadItem
import java.io.File
import java.io.FileInputStream
import org.xutils.common.util.MD5
import org.xutils.ex.DbException

/**
 * Returns every item whose dao infoId matches, without checking the user; a null receiver gives a
 * new empty list.
 */
fun List<CustomStoryDownloadItem>?.getStoryList(infoId: String): List<CustomStoryDownloadItem> {
    return this?.filter { it.storyFileDao.infoId == infoId } ?: ArrayList()
}

/**
 *@Description:获取短故事下载缓存列表
 */
fun List<CustomStoryDownloadItem>?.getStoryCacheList(): MutableList<StoryToH5Data> {
    // Emits one StoryToH5Data per infoId group that holds at least one item linked to the current
    // user. Example: A1 and A2 (infoId A, userId "u1,u2") plus B1 (infoId B, userId "u2"), with
    // appUserId "u1", give one entry, for A. An exception while building an entry ends the whole
    // loop, and the entries made so far are returned.
    val list = arrayListOf<StoryToH5Data>()
    val startTime = System.currentTimeMillis()
    try {
        // A null storyFileDao is grouped under the empty key. Its items then throw inside the
        // per-item try below and count as not linked.
        this?.groupBy { it.storyFileDao?.infoId ?: "" }
            ?.let {
                // Read once per call, so every group is compared against the same user id.
                val userId = ZSpUtils.getString("appUserId")
                it.forEach { (_, mutableList) ->
                    val items = mutableList.filter {
                        // Keeps an item only if its customaryInfo parses, has a "userId" key, and
                        // that string split on commas contains the current id as a whole part. For
                        // example, "u12,u3" does not match "u1". A null customaryInfo, a missing
                        // key, a non-string value or a parse failure each leave hasUser false.
                        var hasUser = false
                        try {
                            it.storyFileDao.customaryInfo?.let { customaryInfo: String ->
                                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                                hasUser = info.containsKey("userId")
                                if (hasUser) {
                                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                                    hasUser = userIds.contains(userId)
                                }
                            }
                            hasUser
                        }catch (e: Throwable){
                            e.printStackTrace()
                            hasUser
                        }
                    }
                    if (items.isNotEmpty()) {
                        val data = StoryToH5Data()
                        // All metadata comes from the first matching item of the group, and the
                        // other items only decide membership. fullFlag and cornId are hard casts
                        // to Double, so these keys must be present as numbers. cornId is then
                        // truncated, for example 3.0 becomes 3.
                        val info = GsonUtil.jsonToMap(items[0].storyFileDao.customaryInfo) as Map<String, Any>
                        data.infoId = info["infoId"] as? String
                        data.author = info["author"] as? String
                        data.title = info["title"] as? String
                        data.maxClsName = info["maxClsName"] as? String
                        data.fullFlag = info["fullFlag"] as Double
                        data.cornId = (info["cornId"] as Double).toInt()
                        data.userId = info["userId"] as? String
                        // queryCover with type 0 ignores isHorizontal, so both lookups return the
                        // same path and imgADdr and horizontal hold the same encoded image. An
                        // empty path leaves the field unset.
                        var cover = queryCover(data.infoId, 0, false)
                        if (!TextUtils.isEmpty(cover)){
                            data.imgADdr = Base64Utils.encode(decodeIMGFileToString(cover))
                        }
                        cover = queryCover(data.infoId, 0, true)
                        if (!TextUtils.isEmpty(cover)){
                            data.horizontal = Base64Utils.encode(decodeIMGFileToString(cover))
                        }
                        list.add(data)
                    }
                }
            }
    }catch (e: Exception){
        e.printStackTrace()
        return list
    }
    // Only reached when no exception occurred, because the catch returns before logging.
    LogUtils.d("meadeStoryCacheTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:获取某个短故事的下载文件列表
 */
fun List<CustomStoryDownloadItem>?.getStoryDetailList(infoId: String): MutableList<String> {
    // Collects storyFileDao.id, in receiver order, for each item of this infoId that is linked to
    // the current user. A null receiver gives an empty list.
    val list = arrayListOf<String>()
    val startTime = System.currentTimeMillis()
    val userId = ZSpUtils.getString("appUserId")
    val items = this?.filter {
        var hasUser = false
        try {
            it.storyFileDao.customaryInfo?.let { customaryInfo: String ->
                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                hasUser = info.containsKey("userId")
                if (hasUser) {
                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                    hasUser = userIds.contains(userId)
                }
            }
            // In the catch branch below, hasUser keeps the value it had when the exception was
            // thrown, so a failed parse counts as not linked.
            it.storyFileDao.infoId == infoId && hasUser
        }catch (e: Throwable){
            e.printStackTrace()
            it.storyFileDao.infoId == infoId && hasUser
        }
    }

    items?.forEach {
        list.add(it.storyFileDao.id)
    }
    LogUtils.d("meadeStoryDetailTime = ${System.currentTimeMillis()-startTime}")
    return list

}

/**
 *@Description:获取某个短故事下载文件列表
 */
fun List<CustomStoryDownloadItem>?.getStoryItemList(
    infoId: String,
    pageIndex: Int,
    pageSize: Int
): MutableList<CustomStoryDownloadItem> {
    // Returns one page of the current user's items for infoId, sorted by chapterOrder.
    val list = arrayListOf<CustomStoryDownloadItem>()
    // Only positive values are decremented, so pageIndex 0 and 1 both select the first page.
    var page = pageIndex
    if (page > 0){
        page--
    }
    val startTime = System.currentTimeMillis()
    val userId = ZSpUtils.getString("appUserId")
    val items = this?.filter {
        var hasUser = false
        try {
            it.storyFileDao.customaryInfo?.let { customaryInfo: String ->
                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                hasUser = info.containsKey("userId")
                if (hasUser) {
                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                    hasUser = userIds.contains(userId)
                }
            }
            it.storyFileDao.infoId == infoId && hasUser
        }catch (e: Throwable){
            e.printStackTrace()
            it.storyFileDao.infoId == infoId && hasUser
        }
    }
    if (items != null) {
        // Example: pageSize 10 and pageIndex 3 give page 2 and start 20. With 25 matches,
        // positions 20 to 24 are returned. With exactly 20 matches, 20 <= 20 holds, so the code
        // logs and returns an empty list. Page 0 never takes this branch, and an empty match set
        // then yields subList(0, 0).
        if (page > 0 && items.size <= page * pageSize) {
            Log.i("story", "没有小说数据了")
        } else {
            (items as MutableList<CustomStoryDownloadItem>).let {
                if (it.size > 1){
                    it.sortWith(kotlin.Comparator { o1, o2 ->
                        return@Comparator compareValues(o1.storyFileDao.chapterOrder, o2.storyFileDao.chapterOrder)
                    })
                }
                val start = page * pageSize
                var end = start + pageSize
                // Clamping to the size lets the last page be shorter than pageSize.
                if (end > it.size) end = it.size
                list.addAll(it.subList(start , end))
            }
        }
    }
    LogUtils.d("meadeStoryItemTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:获取某个文件的下载信息
 */
fun List<out CustomStoryDownloadItem>?.getStoryItemDetail(
    infoId: String,
    id: String
): CustomStoryDownloadItem? {
    // Returns the first item that matches both infoId and file id, or null; no user check is made.
    return this?.find { it.storyFileDao.infoId == infoId && it.storyFileDao.id == id }
}

/**
 *@Description:获取某个短故事的下载信息
 */
fun List<CustomStoryDownloadItem>?.getDownloadMsgStory(infoId: String): ListItemData {
    // When the receiver is null, ListItemData keeps its default size and title.
    val data = ListItemData()
    this?.let {
        // Counts every item of this infoId, whatever its userId. The title comes from the first
        // one; with none there is no title.
        val list = it.filter { it.storyFileDao.infoId == infoId }
        data.size = list.size
        if (list.isEmpty()) return data
        val info = GsonUtil.jsonToMap(list[0].storyFileDao.customaryInfo) as Map<String, Any>
        // title is a hard cast, so a missing or non-string title throws out of this function.
        data.title = info["title"] as String
    }
    return data
}

/**
 *@Description:删除缓存短故事
 */
fun MutableList<CustomStoryDownloadItem>?.removeStory(
    infoId: String,
    updateDb: (StoryFileDao) -> Unit,
    deleteDb: (StoryFileDao) -> Unit,
    delAll: () -> Unit
) {
    // Walks from the last index down so that removeAt(x) never shifts the indices that are still
    // to be visited.
    this?.let {
        var isDelAll = true
        val userId = ZSpUtils.getString("appUserId")
        // An item of this infoId that has no customaryInfo is skipped, so it is neither updated
        // nor deleted.
        for (x in it.size-1 downTo 0) {
            if (it[x].storyFileDao.infoId == infoId) {
                it[x].storyFileDao.customaryInfo?.let { customaryInfo ->
                    val map = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                    val userIds = (map["userId"] as? String)?.split(",")
                    // An item shared by more than one distinct user is only unlinked from the
                    // current user and saved through updateDb. Otherwise its download task is
                    // removed and the row goes through deleteDb.
                    if (map.containsKey("userId") && (userIds?.distinct()?.size ?: 0) > 1){
                        isDelAll = false
                        // Rebuilds the list without any occurrence of the current user. Example:
                        // "u1,u2,u1" with appUserId "u1" builds "u2," and is trimmed to "u2". More
                        // than one distinct id guarantees at least one id survives, so the buffer
                        // is never empty before the trailing comma is cut.
                        val idBuffer = StringBuffer()
                        userIds?.forEach {
                            if (it != userId){
                                idBuffer.append(it)
                                idBuffer.append(",")
                            }
                        }
                        map["userId"] = idBuffer.substring(0, idBuffer.length-1)
                        it[x].storyFileDao.customaryInfo = GsonUtils.toJson(map)
                        updateDb(it[x].storyFileDao)
                    }else{
                        // Removes the download task, hands the dao to deleteDb, then removes index
                        // x from this list and from WebApplication.storyList. Because the same
                        // index is used, that global list has to hold the same items in the same
                        // order.
                        it[x].fileDownloadTask.remove()
                        deleteDb(it[x].storyFileDao)
                        it.removeAt(x)
                        WebApplication.storyList.removeAt(x)
                    }
                }
            }
        }
        // isDelAll stays true unless some item was kept for another user. It is therefore also
        // true when no item matched infoId at all.
        if (isDelAll){
            delAll()
        }
    }
}

/**
 *@Description:筛选已读取的短故事
 */
    fun List<CustomStoryDownloadItem>?.getReadList(infoId: String): MutableList<StoryFileDao> {
    // Returns the daos of every item of infoId, for all users, sorted ascending by chapterOrder.
    val list = mutableListOf<StoryFileDao>()
    val startTime = System.currentTimeMillis()
    val items = this?.filter { it.storyFileDao.infoId == infoId }
    items?.forEach {
        list.add(it.storyFileDao)
    }
    // Measured before the sort, so the logged time covers only the filtering and copying.
    val time = System.currentTimeMillis()-startTime
    list?.let {
        if (it.size > 1){
            it.sortWith { o1, o2 ->
                compareValues(o1.chapterOrder, o2.chapterOrder)
            }
        }
    }
    LogUtils.d("meadeReadTime = $time")
    return list

}

/**
 *@Description:更新缓存的小说信息
 */
fun updateStoryItem(infoId: String, id: String, userId: String, call: () -> Unit) {
    // Adds userId to the stored story file row that matches both infoId and id.
    val db = DbHelper.getDbManager()
    try {
        val items = db.selector(StoryFileDao::class.java)
            .where("infoId", "=", infoId)
            .and("id", "=", id).findAll()
        // When no row matches, the function returns without invoking call.
        if (items.isEmpty()) return else {
            val item = items[0]
            val map = GsonUtils.fromJson<HashMap<String, Any>>(item.customaryInfo, HashMap::class.java)
            if (map.containsKey("userId")) {
                // Appends without checking for an existing entry, so "u1" plus "u1" becomes
                // "u1,u1". The remove functions count distinct ids, so such a duplicate alone does
                // not keep an item shared.
                map["userId"] = "${map["userId"]},$userId"
            } else {
                map["userId"] = userId
            }
            item.customaryInfo = GsonUtils.toJson(map)
            // call runs only after saveOrUpdate returns. Any Throwable, from the query, the JSON
            // parse or the save, is printed and call is skipped.
            db.saveOrUpdate(item)
            call()
        }
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

/**
 *@Description:获取缓存的某个短故事广播列表
 */
fun List<CustomStorySoundDownloadItem>?.getStorySoundList(infoId: String): List<CustomStorySoundDownloadItem> {
    // Works like getStoryList for sound items, which also expose their dao as storyFileDao.
    return this?.filter { it.storyFileDao.infoId == infoId } ?: ArrayList()
}

/**
 *@Description:获取短故事广播下载缓存列表
 */
fun List<CustomStorySoundDownloadItem>?.getStorySoundCacheList(): MutableList<StoryToH5Data> {
    // Applies the same grouping, user filter and metadata casts as getStoryCacheList to sound
    // items. Covers are looked up with type 0, so they come from the same story cover rows and
    // story cache folder.
    val list = arrayListOf<StoryToH5Data>()
    val startTime = System.currentTimeMillis()
    try {
        this?.groupBy { it.storyFileDao?.infoId ?: "" }
            ?.let {
                val userId = ZSpUtils.getString("appUserId")
                it.forEach { (_, mutableList) ->
                    val items = mutableList.filter {
                        var hasUser = false
                        try {
                            it.storyFileDao.customaryInfo?.let { customaryInfo: String ->
                                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                                hasUser = info.containsKey("userId")
                                if (hasUser) {
                                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                                    hasUser = userIds.contains(userId)
                                }
                            }
                            hasUser
                        }catch (e: Throwable){
                            e.printStackTrace()
                            hasUser
                        }
                    }
                    if (items.isNotEmpty()) {
                        val data = StoryToH5Data()
                        val info = GsonUtil.jsonToMap(items[0].storyFileDao.customaryInfo) as Map<String, Any>
                        data.infoId = info["infoId"] as? String
                        data.author = info["author"] as? String
                        data.title = info["title"] as? String
                        data.maxClsName = info["maxClsName"] as? String
                        data.fullFlag = info["fullFlag"] as Double
                        data.cornId = (info["cornId"] as Double).toInt()
                        data.userId = info["userId"] as? String
                        var cover = queryCover(data.infoId, 0, false)
                        if (!TextUtils.isEmpty(cover)){
                            data.imgADdr = Base64Utils.encode(decodeIMGFileToString(cover))
                        }
                        cover = queryCover(data.infoId, 0, true)
                        if (!TextUtils.isEmpty(cover)){
                            data.horizontal = Base64Utils.encode(decodeIMGFileToString(cover))
                        }
                        list.add(data)
                    }
                }
            }
    }catch (e: Exception){
        e.printStackTrace()
        return list
    }
    LogUtils.d("meadeStoryCacheTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:获取短故事广播下载详细列表
 */
fun List<CustomStorySoundDownloadItem>?.getStorySoundDetailList(infoId: String): MutableList<String> {
    // Returns the file ids, in list order, of sound items for infoId that are linked to the
    // current user.
    val list = arrayListOf<String>()
    val startTime = System.currentTimeMillis()
    val userId = ZSpUtils.getString("appUserId")
    val items = this?.filter {
        var hasUser = false
        try {
            it.storyFileDao.customaryInfo?.let { customaryInfo: String ->
                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                hasUser = info.containsKey("userId")
                if (hasUser) {
                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                    hasUser = userIds.contains(userId)
                }
            }
            it.storyFileDao.infoId == infoId && hasUser
        }catch (e: Throwable){
            e.printStackTrace()
            it.storyFileDao.infoId == infoId && hasUser
        }
    }

    items?.forEach {
        list.add(it.storyFileDao.id)
    }
    LogUtils.d("meadeStoryDetailTime = ${System.currentTimeMillis()-startTime}")
    return list

}

/**
 *@Description:获取短故事广播下载文件列表
 */
fun List<CustomStorySoundDownloadItem>?.getStorySoundItemList(
    infoId: String,
    pageIndex: Int,
    pageSize: Int
): MutableList<CustomStorySoundDownloadItem> {
    // Uses the same paging as getStoryItemList. Example: pageIndex 2, pageSize 5 and 7 matches
    // give page 1; since 7 > 5, positions 5 and 6 of the sorted copy are returned.
    val list = arrayListOf<CustomStorySoundDownloadItem>()
    var page = pageIndex
    if (page > 0){
        page--
    }
    val startTime = System.currentTimeMillis()
    val userId = ZSpUtils.getString("appUserId")
    val items = this?.filter {
        var hasUser = false
        try {
            it.storyFileDao.customaryInfo?.let { customaryInfo: String ->
                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                hasUser = info.containsKey("userId")
                if (hasUser) {
                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                    hasUser = userIds.contains(userId)
                }
            }
            it.storyFileDao.infoId == infoId && hasUser
        }catch (e: Throwable){
            e.printStackTrace()
            it.storyFileDao.infoId == infoId && hasUser
        }
    }
    if (items != null) {
        if (page > 0 && items.size <= page * pageSize) {
            Log.i("story", "没有小说数据了")
        } else {
            (items as MutableList<CustomStorySoundDownloadItem>).let {
                if (it.size > 1){
                    it.sortWith(kotlin.Comparator { o1, o2 ->
                        return@Comparator compareValues(o1.storyFileDao.chapterOrder, o2.storyFileDao.chapterOrder)
                    })
                }
                val start = page * pageSize
                var end = start + pageSize
                if (end > it.size) end = it.size
                list.addAll(it.subList(start , end))
            }
        }
    }
    LogUtils.d("meadeStoryItemTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:获取某个短故事广播的下载文件信息
 */
fun List<CustomStorySoundDownloadItem>?.getStorySoundItemDetail(
    infoId: String,
    id: String
): CustomStorySoundDownloadItem? {
    // Returns the first sound item that matches infoId and id, whatever its user links.
    return this?.find { it.storyFileDao.infoId == infoId && it.storyFileDao.id == id }
}

/**
 *@Description:获取某个短故事广播的下载信息
 */
fun List<CustomStorySoundDownloadItem>?.getDownloadMsgStorySound(infoId: String): ListItemData {
    // Counts every sound item of infoId whatever its userId. The title is hard-cast from the first
    // item, and there is no title when nothing matches.
    val data = ListItemData()
    this?.let {
        val list = it.filter { it.storyFileDao.infoId == infoId }
        data.size = list.size
        if (list.isEmpty()) return data
        val info = GsonUtil.jsonToMap(list[0].storyFileDao.customaryInfo) as Map<String, Any>
        data.title = info["title"] as String
    }
    return data
}

/**
 *@Description:删除缓存某个短故事广播
 */
fun MutableList<CustomStorySoundDownloadItem>?.removeStorySound(infoId: String) {
    // Unlike removeStory, this removes every sound item of infoId with no user check and no
    // database callback. It removes each download task and drops the same index from
    // WebApplication.storySoundList, iterating backwards for the same index-shifting reason.
    this?.let {
        for (x in it.size-1 downTo 0) {
            if (it[x].storyFileDao.infoId == infoId) {
                it[x].fileDownloadTask.remove()
                it.removeAt(x)
                WebApplication.storySoundList.removeAt(x)
            }
        }
    }
}

/**
 *@Description:筛选某个短故事广播已读取的列表
 */
fun List<CustomStorySoundDownloadItem>?.getReadSoundList(infoId: String): MutableList<StorySoundFileDao> {
    // Returns sound daos of infoId for all users, sorted by chapterOrder. The logged time again
    // excludes the sort.
    val list = mutableListOf<StorySoundFileDao>()
    val startTime = System.currentTimeMillis()
    val items = this?.filter { it.storyFileDao.infoId == infoId }
    items?.forEach {
        list.add(it.storyFileDao)
    }
    val time = System.currentTimeMillis()-startTime
    list?.let {

        if (it.size > 1){
            it.sortWith { o1, o2 ->
                compareValues(o1.chapterOrder, o2.chapterOrder)
            }
        }
    }
    LogUtils.d("meadeReadTime = $time")
    return list

}

/**
 *@Description:获取缓存的某个漫画列表
 */
fun List<CustomCartoonDownloadItem>?.getCartoonList(infoId: String): List<CustomCartoonDownloadItem> {
    // Returns cartoon items of infoId without a user check; a null receiver gives a new empty
    // list.
    return this?.filter { it.cartoonFileDao.infoId == infoId } ?: ArrayList()
}

/**
 *@Description:获取缓存的某个漫画文件列表
 */
fun List<CustomCartoonDownloadItem>?.getCartoonDownDetailList(infoId: String): MutableList<String> {
    // Collects cartoonFileDao.id for each cartoon item of infoId that is linked to the current
    // user, using the same comma-split match as the story queries.
    val list: ArrayList<String> = arrayListOf()
    val startTime = System.currentTimeMillis()
    val userId = ZSpUtils.getString("appUserId")
    val items = this?.filter {
        var hasUser = false
        try {
            it.cartoonFileDao.customaryInfo?.let { customaryInfo: String ->
                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                hasUser = info.containsKey("userId")
                if (hasUser) {
                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                    hasUser = userIds.contains(userId)
                }
            }
            it.cartoonFileDao.infoId == infoId && hasUser
        }catch (e: Throwable){
            e.printStackTrace()
            it.cartoonFileDao.infoId == infoId && hasUser
        }
    }

   items?.forEach {
       list.add(it.cartoonFileDao.id)
   }
    LogUtils.d("meadeCartoonDetailTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:获取本地缓存漫画列表
 */
fun List<CustomCartoonDownloadItem>?.getCartoonCacheList(): MutableList<StoryToH5Data> {
    // Builds one entry per cartoon infoId for the current user, like getStoryCacheList. It uses
    // type 1, so the vertical and horizontal lookups can resolve to different images.
    val list = mutableListOf<StoryToH5Data>()
    val startTime = System.currentTimeMillis()
    try {
        this?.groupBy { it.cartoonFileDao?.infoId ?: "" }
            ?.let {
                val userId = ZSpUtils.getString("appUserId")
                it.forEach { (_, mutableList) ->
                    val items = mutableList.filter {

                        var hasUser = false
                        try {
                            it.cartoonFileDao.customaryInfo?.let { customaryInfo: String ->
                                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                                hasUser = info.containsKey("userId")
                                if (hasUser) {
                                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                                    hasUser = userIds.contains(userId)
                                }
                            }
                            hasUser
                        }catch (e: Throwable){
                            e.printStackTrace()
                            hasUser
                        }
                    }
                    if (items.isNotEmpty()) {
                        val data = StoryToH5Data()
                        val info = GsonUtil.jsonToMap(items[0].cartoonFileDao.customaryInfo) as Map<String, Any>
                        data.infoId = info["infoId"] as? String
                        data.author = info["author"] as? String
                        data.title = info["title"] as? String
                        data.maxClsName = info["maxClsName"] as? String
                        data.fullFlag = info["fullFlag"] as Double
                        data.cornId = (info["cornId"] as Double).toInt()
                        data.userId = info["userId"] as? String
                        // With type 1, queryCover picks coverPath here and the horizontal column
                        // or the _horizontal.jpg cache file in the next lookup.
                        var cover = queryCover(data.infoId, 1, false)
                        if (!TextUtils.isEmpty(cover)){
                            data.imgADdr = Base64Utils.encode(decodeIMGFileToString(cover))
                        }
                        cover = queryCover(data.infoId, 1, true)
                        if (!TextUtils.isEmpty(cover)){
                            data.horizontal = Base64Utils.encode(decodeIMGFileToString(cover))
                        }
                        list.add(data)
                    }
                }
            }
    }catch (e: Exception){
        e.printStackTrace()
        return list
    }
    LogUtils.d("meadeCartoonCacheTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:移除缓存漫画
 */
fun MutableList<CustomCartoonDownloadItem>?.removeCartoon(
    infoId: String,
    updateDb: (CartoonFileDao) -> Unit,
    deleteDb: (CartoonFileDao) -> Unit,
    delAll: () -> Unit
) {
    // Follows the same rules as removeStory. Example: "u1,u2" with appUserId "u2" is saved as "u1"
    // through updateDb. A lone "u2" is deleted through deleteDb and removed at the same index from
    // WebApplication.cartoonList.
    this?.let {
        var isDelAll = true
        val userId = ZSpUtils.getString("appUserId")
        for (x in it.size-1 downTo 0) {
            if (it[x].cartoonFileDao.infoId == infoId) {
                it[x].cartoonFileDao.customaryInfo?.let { customaryInfo ->
                    val map = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                    val userIds = (map["userId"] as? String)?.split(",")
                    // As in removeStory, only more than one distinct user keeps the item.
                    if (map.containsKey("userId") && (userIds?.distinct()?.size ?: 0) > 1){
                        isDelAll = false
                        val idBuffer = StringBuffer()
                        userIds?.forEach {
                            if (it != userId){
                                idBuffer.append(it)
                                idBuffer.append(",")
                            }
                        }
                        map["userId"] = idBuffer.substring(0, idBuffer.length-1)
                        it[x].cartoonFileDao.customaryInfo = GsonUtils.toJson(map)
                        updateDb(it[x].cartoonFileDao)
                    }else{
                        it[x].fileDownloadTask.remove()
                        deleteDb(it[x].cartoonFileDao)
                        it.removeAt(x)
                        WebApplication.cartoonList.removeAt(x)
                    }
                }
            }
        }
        if (isDelAll){
            delAll()
        }
    }
}

/**
 *@Description:获取缓存的某个漫画文件列表
 */
fun List<CustomCartoonDownloadItem>?.getCartoonItemList(
    infoId: String,
    pageIndex: Int,
    pageSize: Int
): MutableList<CustomCartoonDownloadItem> {
    // Pages cartoon items exactly like getStoryItemList, logging under "cartoom" when the
    // requested page starts past the last match.
    val list = arrayListOf<CustomCartoonDownloadItem>()
    var page = pageIndex
    if (page > 0){
        page--
    }
    val startTime = System.currentTimeMillis()
    val userId = ZSpUtils.getString("appUserId")
    val items = this?.filter {
        var hasUser = false
        try {
            it.cartoonFileDao.customaryInfo?.let { customaryInfo: String ->
                val info:HashMap<String, Any> = GsonUtils.fromJson<HashMap<String, Any>>(customaryInfo, HashMap::class.java)
                hasUser = info.containsKey("userId")
                if (hasUser) {
                    val userIds = (info["userId"] as? String)?.split(",") ?: arrayListOf()
                    hasUser = userIds.contains(userId)
                }
            }
            it.cartoonFileDao.infoId == infoId && hasUser
        }catch (e: Throwable){
            e.printStackTrace()
            it.cartoonFileDao.infoId == infoId && hasUser
        }
    }

    if (items != null) {
        if (page > 0 && items.size <= page * pageSize) {
            Log.i("cartoom", "没有漫画数据了")
        } else {
            (items as MutableList<CustomCartoonDownloadItem>).let {
                if (it.size > 1){
                    it.sortWith(kotlin.Comparator { o1, o2 ->
                        return@Comparator compareValues(o1.cartoonFileDao.chapterOrder, o2.cartoonFileDao.chapterOrder)
                    })
                }
                val start = page * pageSize
                var end = start + pageSize
                if (end > it.size) end = it.size
                list.addAll(it.subList(start , end))
            }
        }
    }
    LogUtils.d("meadeCartoonItemTime = ${System.currentTimeMillis()-startTime}")
    return list
}

/**
 *@Description:获取某个文件的下载信息
 */
fun List<out CustomCartoonDownloadItem>?.getCartoonItemDetail(
    infoId: String,
    id: String
): CustomCartoonDownloadItem? {
    // Returns the first cartoon item that matches infoId and id, or null, without a user check.
    return this?.find { it.cartoonFileDao.infoId == infoId && it.cartoonFileDao.id == id }
}

/**
 *@Description:筛选某个漫画读取的列表
 */
fun List<CustomCartoonDownloadItem>?.getReadCartoonList(infoId: String): MutableList<CartoonFileDao> {
    // Returns cartoon daos of infoId for all users, sorted by chapterOrder; the sort is not
    // included in the logged time.
    val list = mutableListOf<CartoonFileDao>()
    val startTime = System.currentTimeMillis()
    val items = this?.filter { it.cartoonFileDao.infoId == infoId }
    items?.forEach {
        list.add(it.cartoonFileDao)
    }
    val time = System.currentTimeMillis()-startTime
    list?.let {
        if (it.size > 1){
            it.sortWith { o1, o2 ->
                compareValues(o1.chapterOrder, o2.chapterOrder)
            }
        }
    }
    LogUtils.d("meadeReadTime = $time")
    return list

}

/**
 *@Description:获取某个漫画的下载信息
 */
fun List<out CustomCartoonDownloadItem>?.getDownloadMsgCartoon(infoId: String): ListItemData {
    // Counts all cartoon items of infoId. The title is a hard cast from the first item's
    // customaryInfo and is left unset when nothing matches.
    val data = ListItemData()
    this?.let {
        val list = it.filter { it.cartoonFileDao.infoId == infoId }
        data.size = list.size
        if (list.isEmpty()) return data
        val info = GsonUtil.jsonToMap(list[0].cartoonFileDao.customaryInfo) as Map<String, Any>
        data.title = info["title"] as String
    }
    return data
}

/**
 *@Description:更新某个漫画信息
 */
fun updateCartoonItem(infoId: String, id: String, userId: String, call: () -> Unit) {
    // Example: a stored "u1" with userId "u2" becomes "u1,u2", and a row without the key gets
    // "u2". As in updateStoryItem, call runs only after a successful save and is skipped on any
    // Throwable.
    val db = DbHelper.getDbManager()
    try {
        val items = db.selector(CartoonFileDao::class.java)
            .where("infoId", "=", infoId)
            .and("id", "=", id).findAll()

        if (items.isEmpty()) return else {
            val item = items[0]
            val map = GsonUtils.fromJson<HashMap<String, Any>>(item.customaryInfo, HashMap::class.java)
            if (map.containsKey("userId")){
                map["userId"] = "${map["userId"]},${userId}"
            }else{
                map["userId"] = userId
            }
            item.customaryInfo = GsonUtils.toJson(map)
            db.saveOrUpdate(item)
            call()
        }
    }catch (e: Throwable){
        e.printStackTrace()
    }
}

/**
 *@Description:查询短故事或者漫画封面地址
 */
fun queryCover(infoId: String?, type: Int, isHorizontal: Boolean): String {
    // Returns the first usable cover path from CoverDao rows of this type and infoId, then falls
    // back to a cache file. An empty string means that neither source had one.
    val db = DbHelper.getDbManager()
    var path = ""
    try {
        val items = db.selector(CoverDao::class.java)
            .where("type", "=", type)
            .and("infoId", "=", infoId).findAll()

        if (!items.isNullOrEmpty()) {
            // Rows lacking the wanted field are skipped, so a later row can still supply it, and
            // the loop stops at the first hit.
            loop@ for (item in items) {
                when (type) {
                    1 -> {
                        if (isHorizontal) {
                            if (!item.horizontal.isNullOrEmpty()) {
                                path = item.horizontal!!
                                break@loop
                            }
                        }else{
                            if (!item.coverPath.isNullOrEmpty()) {
                                path = item.coverPath!!
                                break@loop
                            }
                        }
                    }
                    else -> {
                        // For every type other than 1, isHorizontal is ignored and only coverPath
                        // counts.
                        if (!item.coverPath.isNullOrEmpty()) {
                            path = item.coverPath!!
                            break@loop
                        }
                    }
                }
            }
        }

        // 数据库中没有封面时，使用本地缓存目录下的封面文件
        if (path == "") {
            // The folder is the cache root plus the MD5 of infoId. For type 1 the name is
            // infoId_horizontal.jpg or infoId.jpg; any other type uses infoId.jpg under the story
            // cache root. The path is used only if the file exists.
            val file = when (type) {
                1 -> {
                    if (isHorizontal) {
                        File("${WebCons.CARTOON_CACHE_FILE_PATH}${File.separator}${MD5.md5(infoId)}", "${infoId}_horizontal.jpg")
                    }else{
                        File("${WebCons.CARTOON_CACHE_FILE_PATH}${File.separator}${MD5.md5(infoId)}", "${infoId}.jpg")
                    }
                }
                else -> {
                    File("${WebCons.STORY_CACHE_FILE_PATH}${File.separator}${MD5.md5(infoId)}", "${infoId}.jpg")
                }
            }
            if (file.exists()) {
                path = file.path
            }
        }

    } catch (e: DbException) {
        // Only DbException is caught here; other exceptions propagate to the caller.
        e.printStackTrace()
    }
    return path
}

/**
 *@Description:把文件编码成base64
 */
@Throws(Exception::class)
fun encodeBase64File(path: String): String {
    // Sizes the buffer from available() and fills it with a single read, then returns Base64Utils'
    // encoding of those bytes. Exceptions propagate, as declared by @Throws.
    val input = FileInputStream(path)
    val buffer = ByteArray(input.available())
    input.read(buffer)
    input.close()
    return Base64Utils.encode(buffer)
}

/**
 *@Description:读取文件内容为UTF-8字符串
 */
@Throws(Exception::class)
fun decodeBase64File(path: String): String {
    // No Base64 decoding takes place: the bytes read are turned directly into a UTF-8 string.
    val input = FileInputStream(path)
    val buffer = ByteArray(input.available())
    input.read(buffer)
    input.close()
    return String(buffer, Charsets.UTF_8)
}

/**
 *@Description:文件路径转文件名
 */
fun String.pathToName(): String {
    // Keeps the text after the last slash, minus its last extension. For example, "/a/b/c.mp3"
    // gives "c", "/a/b/c" gives "c", and "x.tar.gz" gives "x.tar".
    return this.substringAfterLast("/").substringBeforeLast(".")
}

/**
 *@Description:下载任务状态字符串转状态码
 */
fun String?.ftpState(): Int {
    // Null and empty input give 2, the same code as "created" and as any unknown text.
    if (TextUtils.isEmpty(this)) {
        return 2
    }
    // Matching is exact and case-sensitive, so "Started" falls to the else branch and gives 2.
    return when (this) {
        "created" -> 2
        "started" -> 3
        "stopped" -> 4
        "finished" -> 7
        else -> 2
    }
}

/**
 *@Description:下载状态码转换
 */
fun checkVideoState(state: Int): Int {
    // Example: 2 gives 1, while 4 and 8 both give 0. Any unlisted value, including 5 itself, gives
    // 5.
    return when (state) {
        1 -> 2
        2 -> 1
        3 -> 3
        4 -> 0
        7 -> 4
        8 -> 0
        13 -> 6
        else -> 5
    }
}

/**
 *@Description:下载状态码转换
 */
fun Int.jpVideoState(): Int {
    // Example: 2 gives 0 and 4 gives 5. Any unlisted value, such as 0 or 7, gives 1.
    return when (this) {
        1 -> 3
        2 -> 0
        3 -> 4
        4 -> 5
        else -> 1
    }
}
