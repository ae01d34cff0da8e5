/*
 * Lets a web page manage video downloads through named methods that the private constructor
 * registers with Unity. All of these methods read and change one shared list, downloadItems, of
 * CustomVideoDownloadItem wrappers. onInitialize fills that list on a background Looper thread
 * from three sources: M3U8 tasks scanned from the video cache path, FTP entries kept by XGUtil and
 * WebApplication.downTaskPositionList, and JianPian records read from their storage. The download
 * method appends items, and each item's remove callback leads to removeItem, which also drops
 * saved FTP entries. unload pauses every source, saves the FTP list, quits the loader thread and
 * empties the list, so the next onInitialize rebuilds it.
 */
package com.cj.webapp_Start.plugin.unity;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.cj.module_base.base.WebCons;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.ZSpUtils;
import com.cj.module_video_download.download.M3U8DloaderTask;
import com.cj.module_video_download.download.M3U8ParallelDloader;
import com.cj.module_video_download.download.data.CustomDownloadData;
import com.cj.module_video_download.download.data.DloadTaskInfo;
import com.cj.module_video_download.download.data.MovieDloadInfo;
import com.cj.module_video_download.download.data.TsInfo;
import com.cj.mudule_file_download.JianPianDownloadTask;
import com.cj.mudule_file_download.data.JianPianEnum;
import com.cj.mudule_file_download.db.jianpian.JianPianInfo;
import com.cj.mudule_file_download.db.jianpian.JianPianStorageFactory;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.utils.DownloadManagerKt;
import com.cj.webapp_Start.video_ftp.bean.LocalVideoInfo;
import com.cj.webapp_Start.video_ftp.utils.XGUtil;
import com.gen.mh.webapps.unity.Unity;
import com.gen.mh.webapps.utils.Logger;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public class CustomVideoDownloadManager extends Unity {

    /**
     * Created once by getInstance and then reused, so the registered methods outlive unload and
     * onInitialize cycles; only downloadItems is rebuilt.
     */
    public static CustomVideoDownloadManager instance;

    /**
     * volatile so that callers on other threads see the list reference assigned on the loader
     * thread. Unfinished FTP and JianPian items are inserted at index 0, while M3U8 tasks and
     * finished items are appended at the end.
     */
    public volatile List<CustomVideoDownloadItem> downloadItems;
    /**
     * Cleared by initM3U8Data and set again by unload, so the FTP restore and the M3U8 scan run on
     * the first onInitialize after each unload, while initDownList runs on every onInitialize.
     */
    boolean isFirst = true;
    /**
     * Looper of the loader thread; unload calls quitSafely on it so that Looper.loop() returns and
     * the thread can end.
     */
    private Looper loadLooper;

    public static Unity getInstance() throws NoClassDefFoundError {
        if (null == instance) {
            instance = new CustomVideoDownloadManager();
        }
        return instance;
    }

    @Override
    public void onInitialize(Object arg) {
        super.onInitialize(arg);
        // Loading runs on its own thread with a Looper; Looper.loop() keeps that thread alive
        // after the list is built, until unload quits it.
        new Thread(() -> {
            Looper.prepare();
            loadLooper = Looper.myLooper();
            // Order matters here: starOldDownLoad replaces WebApplication.downTaskPositionList and
            // initM3U8Data loads the stored tasks, and initDownList then reads both.
            if (isFirst) {
                starOldDownLoad();
                initM3U8Data();
            }
            initDownList();
            Looper.loop();
        }).start();
    }

    /**
     * Sets the cache root before scanning, and passes a TypeToken so that stored task JSON
     * deserializes as DloadTaskInfo<CustomDownloadData>. isFirst is cleared before the try, so a
     * failed scan is not retried until unload.
     */
    private void initM3U8Data() {
        isFirst = false;
        try {
            M3U8ParallelDloader.with().setRootPath(WebCons.VIDEO_CACHE_FILE_PATH);
            Type taskClazz = new TypeToken<DloadTaskInfo<CustomDownloadData>>() {
            }.getType();
            M3U8ParallelDloader.with().parallelQueueHelper().scanLocalMovieTask(taskClazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initDownList() {
        String userId = ZSpUtils.INSTANCE.getString("appUserId");
        // The limit is stored per user under userId + "_downloadCount"; for example, user "42"
        // reads "42_downloadCount", and a missing value gives the default "1".
        String maxCountStr = ZSpUtils.INSTANCE.getString(userId + "_downloadCount", "1");
        final M3U8ParallelDloader parallelDloader = M3U8ParallelDloader.with();
        parallelDloader.setMaxParallelRunningCount(Integer.parseInt(maxCountStr));
        // The new list is published right away and filled in place, so a registered method called
        // during loading sees only the items added so far.
        downloadItems = new ArrayList<>();
        try {
            for (M3U8DloaderTask task : M3U8ParallelDloader.with().parallelQueueHelper().queryAllSortTask()) {
                final DloadTaskInfo<CustomDownloadData> taskInfo = task.getmDloadTaskInfo();
                MovieDloadInfo<CustomDownloadData> info = taskInfo.getMovieDloadInfo();
                if (taskInfo.getDloadTsCount() < info.getTotalTsCount()) {  //若当前下载没完成
                    taskInfo.setDownState(4);
                    // The division is done in float to avoid integer division, and the cast to int
                    // truncates the result; for example, 30 of 120 segments gives 0.25 × 100 = 25.
                    taskInfo.setDownPercent((int) ((taskInfo.getDloadTsCount() / (float) info.getTotalTsCount()) * 100F));
                } else if (taskInfo.getDownPercent() == 100 && taskInfo.getDownState() == 7) {//若是全部下载完成 检查ts文件的总大小
                    long tsTotalSize = 0;
                    for (TsInfo tsi : taskInfo.getMovieDloadInfo().getTsInfos()) {
                        try {
                            // Segment names are split at "/seg-". For example, "/old/dir/seg-5.ts"
                            // with moviePath "/new/dir" is rewritten to "/new/dir/seg-5.ts". A
                            // name without "/seg-" has no second part, so that segment throws, the
                            // error is printed, and the segment adds nothing to the total.
                            String[] tsNameParts = tsi.getTsName().split("/seg-");
                            if (!tsNameParts[0].equals(taskInfo.getMoviePath())) {//分割出来的 ts路径 错误 需要修改之前的路径
                                tsi.setTsName(taskInfo.getMoviePath() + "/seg-" + tsNameParts[1]);
                                info.setAesKey(taskInfo.getMoviePath());
                            }
                            // File.length() returns 0 for a file that does not exist, so deleted
                            // segments lower the total compared with getDloadSize().
                            tsTotalSize += new File(tsi.getTsName()).length();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (tsTotalSize < taskInfo.getDloadSize()) {//若ts文件尺寸总和 比下载文件尺寸 小 则可能存在下载不完整 或ts文件被删除等问题，修改状态
                        taskInfo.setDownState(6);
                    }
                }
                CustomDownloadData content = info.getMovieInfo();
                // A downloadData without "userId" gets the current user added in memory right
                // away. Saving the change to the download queue is posted with a 10 ms delay to
                // the WebView fragment's Handler instead of running on this loader thread.
                if (content != null && !TextUtils.isEmpty(content.getDownloadData())) {
                    try {
                        HashMap<String, Object> map = GsonUtils.fromJson(
                                content.getDownloadData(), HashMap.class);
                        //downloadData内添加请求的当前用户
                        if (map != null && !map.containsKey("userId") && !TextUtils.isEmpty(userId)) {
                            map.put("userId", userId);
                            content.setDownloadData(GsonUtils.toJson(map));
                            getWebViewFragment().getHandler().postDelayed(() ->
                                    M3U8ParallelDloader.with().updateMovieInfo(task.getId(), content.getDownloadData()), 10);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                final CustomVideoDownloadItem item = new CustomVideoDownloadItem();
                item.setWebViewFragment(getWebViewFragment());
                item.setExecutor(getExecutor());
                item.initWithInfo(task);
                item.setUrl(task.getmDloadTaskInfo().getMovieUrl());
                item.setContent(content);
                // The remove callback sends the item back to removeItem, which keeps downloadItems
                // and the saved FTP lists in step.
                item.setDownRemove(vod -> {
                    removeItem(vod);
                });
                downloadItems.add(item);
            }

            // The first loop handles FTP entries from the XGUtil cache list, and the second
            // handles entries in downTaskPositionList as restored by starOldDownLoad. Both go
            // through initFtpDownload with isCache true, so neither loop adds to
            // downTaskPositionList again.
            List<LocalVideoInfo> localVideoInfos = XGUtil.loadCacheList();
            for (LocalVideoInfo info : localVideoInfos) {
                initFtpDownload(info);
            }

            for (LocalVideoInfo info : WebApplication.downTaskPositionList) {
                initFtpDownload(info);
            }

            // A null result from storage skips all JianPian items; M3U8 and FTP items already
            // added stay in the list.
            List<JianPianInfo> jianPianInfos = JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).getAll();
            if (null != jianPianInfos) {
                for (final JianPianInfo info : jianPianInfos) {
                    // The item is created before the JSON step because the posted lambda captures
                    // it. The lambda reads item.getDownloadTask() only when it runs 10 ms later,
                    // which is why it can refer to the task that initJianPianInfo attaches further
                    // down.
                    final CustomVideoDownloadItem item = new CustomVideoDownloadItem();
                    if (info != null && !TextUtils.isEmpty(info.downloadData)) {
                        try {
                            HashMap<String, Object> map = GsonUtils.fromJson(
                                    info.downloadData, HashMap.class);
                            if (map != null && !map.containsKey("userId") && !TextUtils.isEmpty(userId)) {
                                map.put("userId", userId);
                                info.downloadData = GsonUtils.toJson(map);
                                getWebViewFragment().getHandler().postDelayed(() -> {
                                    item.getDownloadTask().update(info);
                                }, 10);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // JianPian records carry their own fields, so the CustomDownloadData that the
                    // list exposes is built from downloadData, actor, title and coverPath.
                    final CustomDownloadData data = new CustomDownloadData();
                    data.setDownloadData(info.downloadData);
                    data.setActor(info.actor);
                    data.setMovieName(info.title);
                    data.setPosterUrl(info.coverPath);
                    item.setWebViewFragment(getWebViewFragment());
                    item.setExecutor(getExecutor());
                    item.setUrl(info.url);
                    item.setContent(data);
                    item.setDownRemove(vod -> removeItem(vod));
                    // Records in the TASK_DLOAD_OVER state get a task object but no download call,
                    // and they are appended to the end of the list.
                    if (JianPianEnum.TASK_DLOAD_OVER == JianPianEnum.getStates(info.states)) {
                        item.initJianPianInfo(info, new JianPianDownloadTask(info));
                        downloadItems.add(item);
                    } else {
                        // Records in other states, except TASK_DLOAD_PAUSE, are set to state 2 and
                        // saved under their URL. Every record that is not finished, including a
                        // paused one, then has download called with the item's listener and is
                        // placed at the front of the list.
                        if (JianPianEnum.TASK_DLOAD_PAUSE != JianPianEnum.getStates(info.states)) {
                            //重置状态
                            info.states = 2;
                            JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(info.url, info);
                        }
                        JianPianDownloadTask task = new JianPianDownloadTask(info);
                        task.download(item.jianPianListener);
                        item.initJianPianInfo(info, task);
                        downloadItems.add(0, item);
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Round-trips downloadData through a map and back to JSON so the item holds freshly serialized
     * data. createFtpDownload with isCache true then reuses the stored tid and state. If any step
     * throws, for example when getRunning() is null, the error is printed and the item is left out
     * of the list.
     */
    private void initFtpDownload(LocalVideoInfo info) {

        try {
            Map<String, Object> map = GsonUtil.jsonToMap(info.getDownloadData().getDownloadData());
            final CustomDownloadData data = new CustomDownloadData();
            data.setDownloadData(GsonUtil.mapToJson(map));
            final CustomVideoDownloadItem item = new CustomVideoDownloadItem();
            item.setWebViewFragment(getWebViewFragment());
            item.setExecutor(getExecutor());
            item.setUrl(info.getUrl());
            item.setContent(data);
            createFtpDownload(info.getUrl(), item, info, true);

            item.setDownRemove(vod -> {
                removeItem(vod);
            });

            //已下载的放到列表后面，正在下载的放到列表前面
            if (info.getRunning().equals("finished")) {
                downloadItems.add(item);
            } else {
                downloadItems.add(0, item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载封面图片
     */
    private void downloadImg(Map<String, Object> map) {
        try {
            String horizontalSmall = (String) ((Map<String, Object>) (map.get("coverImg"))).get("horizontalSmall");
            String verticalSmall = (String) ((Map) map.get("coverImg")).get("verticalSmall");
            String url = TextUtils.isEmpty(horizontalSmall) ? verticalSmall : horizontalSmall;
            if (!TextUtils.isEmpty(url)) {
                String fileName = Uri.parse(url).getLastPathSegment();
                //本地保存路径
                File cacheDir = new File(WebCons.VIDEO_CACHE_FILE_PATH + "videoCover");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                File fileCache = new File(cacheDir, fileName);
                // A file name whose canonical path resolves outside videoCover, such as "..",
                // makes the method return before "imgADdr" is set.
                if (!fileCache.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    return;
                }
                // The local path is written into the caller's map before the download starts,
                // because download serializes this same map into the item's data right after this
                // call returns.
                map.put("imgADdr", fileCache.getAbsolutePath());
                // An existing non-empty file is reused, so the same cover is fetched only once
                // across items.
                if (fileCache.exists() && fileCache.length() > 0) {//图片已存在时不重复下载
                    return;
                } else if (fileCache.exists() || fileCache.length() == 0) {
                    fileCache.delete();
                }
                DownloadManagerKt.downloadImg(url, fileCache.getAbsolutePath(), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d("封面--->解析报错");
        }
    }

    @Override
    public void unload() {
        // Teardown order: the loader thread is quit first, then the FTP list is saved, all FTP
        // transfers are stopped, M3U8 tasks are paused, and finally each item is handled according
        // to its type.
        super.unload();
        try {
            // Set to true so that the next onInitialize reruns starOldDownLoad and initM3U8Data.
            isFirst = true;
            if (loadLooper != null) {
                loadLooper.quitSafely();
            }
            XGUtil.saveServiceDownList(WebApplication.downTaskPositionList);
            //stopAll会停止所有下载任务的
            XGUtil.stopAll("", true);
            M3U8ParallelDloader.with().parallelQueueHelper().pauseAllTask();

            for (CustomVideoDownloadItem item : downloadItems) {

                Map<String, Object> map = GsonUtil.jsonToMap(item.getCustomDownloadData().getDownloadData());

                // FTP items only have their timer stopped here, since XGUtil.stopAll has already
                // run. Items whose URL contains "jianpian", or whose data has videoSourceFrom
                // "jp", pause their JianPian task. Items of other kinds need nothing here because
                // pauseAllTask has already run.
                if (item.getUrl().startsWith("ftp")) {
                    item.stopTimer();
                } else {
                    if (item.getUrl().contains("jianpian") || (map.containsKey("videoSourceFrom") && map.get("videoSourceFrom").equals("jp"))) {
                        if (item.getDownloadTask() != null) {
                            item.getDownloadTask().pause();
                        }
                    }
                }
            }
            if (null != downloadItems) {
                // Emptied so that nothing from this session remains; onInitialize assigns a new
                // list anyway.
                downloadItems.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the item from downloadItems. For FTP URLs, it also removes the item's LocalVideoInfo
     * from downTaskPositionList and from the XGUtil cache list, and saves each list. The break
     * after removal stops the for-each loop before it reads the changed list again, which would
     * otherwise throw ConcurrentModificationException.
     */
    private void removeItem(CustomVideoDownloadItem item) {
        try {
            downloadItems.remove(item);
            if (item.getUrl().startsWith("ftp")) {
                if (WebApplication.downTaskPositionList.size() > 0) {
                    for (LocalVideoInfo info : WebApplication.downTaskPositionList) {
                        if (item.getUrl().equals(info.getUrl())) {
                            WebApplication.downTaskPositionList.remove(item.getLocalVideoInfo());
                            XGUtil.saveServiceDownList(WebApplication.downTaskPositionList);
                            break;
                        }
                    }
                }

                if (XGUtil.loadCacheList().size() > 0) {
                    ArrayList<LocalVideoInfo> cacheList = XGUtil.loadCacheList();
                    for (LocalVideoInfo info : cacheList) {
                        if (item.getUrl().equals(info.getUrl())) {
                            cacheList.remove(item.getLocalVideoInfo());
                            XGUtil.saveCacheList(cacheList);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复保存的FTP下载任务，进行中的任务改为暂停状态
     */
    private void starOldDownLoad() {
        try {
            Vector<LocalVideoInfo> vectorTemp = XGUtil.loadServiceDownList();
            List<LocalVideoInfo> cacheList = XGUtil.loadCacheList();
            if (cacheList.size() > 0) {
                Vector<LocalVideoInfo> temp = new Vector<>();
                for (LocalVideoInfo info : vectorTemp) {
                    try {
                        info.setTid(WebApplication.getp2p().P2Pdoxdownload(info.getUrl().getBytes("GBK")) + "");
                        if (info.getRunning().equals("created") || info.getRunning().equals("started")) {
                            info.setPauseDownload(true);
                            info.setRunning("stopped");
                            info.setSpeed_info("stopped");
                        }
                        temp.add(info);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                WebApplication.downTaskPositionList = temp;
                XGUtil.saveServiceDownList(temp);
            } else {
                WebApplication.downTaskPositionList = vectorTemp;
                for (LocalVideoInfo info : vectorTemp) {
                    try {
                        info.setTid(WebApplication.getp2p().P2Pdoxdownload(info.getUrl().getBytes("GBK")) + "");
                        //改变已经在下载的状态
                        if (info.getRunning().equals("created") || info.getRunning().equals("started")) {
                            info.setPauseDownload(true);
                            info.setRunning("stopped");
                            info.setSpeed_info("stopped");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance field initializers run before the constructor body, so every Method field is
     * already assigned when it is registered under its name.
     */
    private CustomVideoDownloadManager() {
        registerMethod("list", list);
        registerMethod("download", download);
        registerMethod("startAll", startAll);
        registerMethod("maxDownloadingCount", maxDownloadingCount);
        registerMethod("getVersion", getVersion);
        registerMethod("clearCaches", clearCaches);
        registerMethod("getReachable", getReachable);
        registerMethod("getFreeSize", getFreeSize);
        registerMethod("updateDataItem", updateDataItem);
    }

    /**
     * Acts only on URLs starting with "ftp". A new download gets its tid from P2Pdoxadd and starts
     * in the "created" state, not paused. A cached entry keeps its stored tid, which is parsed
     * from a string, and its state; if that entry was "created" or "started", P2Pdoxpause is
     * called for its URL first.
     */
    private void createFtpDownload(String url, CustomVideoDownloadItem item, LocalVideoInfo videoInfo, boolean isCache) {
        if (url.startsWith("ftp")) {
            try {
                int tid;
                if (null == videoInfo) {
                    tid = WebApplication.getp2p().P2Pdoxadd(url.getBytes("GBK"));
                } else {
                    tid = Integer.parseInt(videoInfo.getTid());
                }
                LocalVideoInfo info = videoInfo != null ? videoInfo : new LocalVideoInfo();
                info.setTid(tid + "");
                info.setUrl(url);
                if (null == videoInfo || !isCache) {
                    info.setRunning("created");
                    info.setSpeed_info("created");
                    info.setPauseDownload(false);
                } else {
                    //进行中的任务先暂停
                    if (videoInfo.getRunning().equals("created") || videoInfo.getRunning().equals("started")) {
                        WebApplication.getp2p().P2Pdoxpause(url.getBytes("GBK"));
                    }
                    info.setRunning(videoInfo.getRunning());
                    info.setSpeed_info(videoInfo.getSpeed_info());
                    info.setPauseDownload(videoInfo.isPauseDownload());
                    info.setProgress(videoInfo.getProgress());
                    info.setDone(videoInfo.isDone());
                }
                // Attaches the item's CustomDownloadData so that the saved FTP entry carries the
                // same downloadData JSON as the item.
                info.setDownloadData(item.getCustomDownloadData());
                item.setLocalVideoInfo(info);

                // Only new downloads are appended and saved, because cached entries are already in
                // a stored list.
                if (!isCache) {
                    WebApplication.downTaskPositionList.add(info);
                    XGUtil.saveServiceDownList(WebApplication.downTaskPositionList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a list whose first element is the new limit n. It counts M3U8 tasks in state 3 and
     * tasks in states 2 or 4. It rebalances only when every item is an M3U8 task in one of those
     * states; any FTP, JianPian or other item makes the sum smaller than the list size.
     */
    Method maxDownloadingCount = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            Logger.e(args[0].toString());
            List params = (List) args[0];
            if (params.size() > 0) {
                int data = ((Number) params.get(0)).intValue();
                int downingSize = 0, waittingSize = 0;
                for (int i = 0; i < downloadItems.size(); i++) {
                    if (downloadItems.get(i).getM3U8DloaderTask() != null && downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo() != null) {
                        if (downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 3) {
                            ++downingSize;
                        }
                        if (downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 2 || downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 4) {
                            ++waittingSize;
                        }
                    }
                }

                /**
                 * 待下载可开始或者待下载2已结束或者下载中才触发
                 */
                if (waittingSize + downingSize == downloadItems.size()) {
                    // Example: with 5 items, 1 in state 3 and 4 waiting, and n = 3, count is 2, so
                    // the first two waiting items in list order are started and set to state 3. If
                    // n = 0 with 2 running, both are paused and set to state 2.
                    if (data > downingSize) {
                        int count = data - downingSize;
                        for (int i = 0; i < downloadItems.size(); i++) {
                            if (count > 0 && downloadItems.get(i).getM3U8DloaderTask() != null && downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo() != null) {
                                if (downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 2 || downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 4) {
                                    downloadItems.get(i).getM3U8DloaderTask().start();
                                    downloadItems.get(i).getM3U8DloaderTask().changeTaskState(3);
                                    --count;
                                }
                            }
                        }
                    } else if (data < downingSize) {
                        int count = downingSize - data;
                        for (int i = 0; i < downloadItems.size(); i++) {
                            if (count > 0 && downloadItems.get(i).getM3U8DloaderTask() != null && downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo() != null) {
                                if (downloadItems.get(i).getM3U8DloaderTask().getmDloadTaskInfo().getDownState() == 3) {
                                    downloadItems.get(i).getM3U8DloaderTask().pause();
                                    downloadItems.get(i).getM3U8DloaderTask().changeTaskState(2);
                                    --count;
                                }
                            }
                        }
                    }
                }
                // The limit goes to both M3U8ParallelDloader and DownloadDispatcher even when no
                // rebalancing took place. An empty parameter list instead returns null.
                M3U8ParallelDloader.with().setMaxParallelRunningCount(data);
                DownloadDispatcher.setMaxParallelRunningCount(data);
                callback.run("success");
            } else {
                callback.run(null);
            }
        }
    };

    Method list = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            // Returns a copy, so later adds and removes do not change the caller's list; the items
            // themselves are shared.
            List<CustomVideoDownloadItem> data = new ArrayList<>(downloadItems);
            callback.run(data);
        }
    };

    Method startAll = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            boolean failed = false;
            try {
                Log.e("VideoDownloadManager ", "startAll");
                // M3U8 tasks start through the queue helper, and JianPian items start one by one
                // below. FTP items are not started by this method.
                M3U8ParallelDloader.with().parallelQueueHelper().startAllTask();
                for (CustomVideoDownloadItem item : downloadItems) {
                    // An item that fails is reported at the end; the items after it still start.
                    try {
                        Map<String, Object> map = GsonUtil.jsonToMap(item.getCustomDownloadData().getDownloadData());
                        if (item.getUrl().contains("jianpian") || (map.containsKey("videoSourceFrom") && map.get("videoSourceFrom").equals("jp"))) {
                            if (item.getDownloadTask() != null) {
                                item.getDownloadTask().start();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Any failure, whether for one item or in the queue helper, makes the
                        // result "fail".
                        failed = true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                failed = true;
            }
            callback.run(failed ? "fail" : "success");
        }
    };

    /**
     * args[0] is a list of [url, infoMap]. An empty URL returns an empty map, and an empty info
     * map is returned unchanged. A URL already in the list returns the existing item without
     * creating a task; the cover step runs before this check.
     */
    Method download = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            String url = (String) ((ArrayList) args[0]).get(0);
            if (TextUtils.isEmpty(url)) {
                callback.run(new HashMap<String, Object>());
                return;
            }
            Map<String, Object> downloadInfo = (Map<String, Object>) ((ArrayList) args[0]).get(1);
            if (downloadInfo.size() <= 0) {
                callback.run(downloadInfo);
                return;
            }
            //下载封面
            downloadImg(downloadInfo);
            final CustomDownloadData data = new CustomDownloadData();
            data.setDownloadData(GsonUtil.mapToJson(downloadInfo));
            for (CustomVideoDownloadItem itemTemp : downloadItems) {
                if (itemTemp.getUrl().equals(url)) {
                    callback.run(itemTemp);
                    return;
                }
            }
            final CustomVideoDownloadItem item = new CustomVideoDownloadItem();
            item.setWebViewFragment(getWebViewFragment());
            item.setExecutor(getExecutor());
            item.setUrl(url);
            item.setContent(data);

            // For FTP URLs, this call with isCache false creates the entry and saves it to
            // downTaskPositionList. For other URLs it does nothing.
            createFtpDownload(url, item, null, false);
            if (!url.startsWith("ftp")) {
                // JianPian downloads take their cover from horizontalSmall, falling back to
                // verticalSmall, and their title from "title". The download starts at once, and
                // the record is saved under the URL. Other non-FTP URLs get an item without a task
                // being started in this method.
                if (url.contains("jianpian") || (downloadInfo.containsKey("videoSourceFrom") && downloadInfo.get("videoSourceFrom").equals("jp"))) {
                    String horizontalSmall = (String) ((Map<String, Object>) (downloadInfo.get("coverImg"))).get("horizontalSmall");
                    String verticalSmall = (String) ((Map<String, Object>) (downloadInfo.get("coverImg"))).get("verticalSmall");
                    String img = TextUtils.isEmpty(horizontalSmall) ? verticalSmall : horizontalSmall;
                    JianPianInfo info = new JianPianInfo(url, downloadInfo.get("title").toString(), img, "", data.getDownloadData(), 0, 0);
                    JianPianDownloadTask task = new JianPianDownloadTask(info);
                    task.download(item.jianPianListener);
                    item.initJianPianInfo(info, task);
                    JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(url, info);
                }
            }
            item.setDownRemove(vod -> removeItem(vod));
            downloadItems.add(item);
            callback.run(item);
        }
    };

    /**
     * Returns a fixed version string.
     */
    Method getVersion = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            callback.run("1.1.0");
        }
    };

    /**
     * Does no work; it only reports "success".
     */
    Method clearCaches = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            callback.run("success");
        }
    };

    /**
     * Does no work; it only reports "success".
     */
    Method getReachable = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            callback.run("success");
        }
    };


    /**
     * Returns one downloaded size per item, in the same order as list, so the web side can match
     * each size by index.
     */
    Method getFreeSize = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            ArrayList<Long> resultList = new ArrayList<>();
            for (CustomVideoDownloadItem item : downloadItems) {
                // One size per item in list order; an item without an M3U8 task (FTP, JianPian,
                // not started) counts 0.
                resultList.add(item.getM3U8DloaderTask() == null ? 0L : item.getM3U8DloaderTask().getmDloadTaskInfo().getDloadSize());
            }
            callback.run(resultList);
        }
    };

    //更新downloadData
    Method updateDataItem = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            try {
                ArrayList params = (ArrayList) args[0];
                boolean isJianPian = false;
                if (params.size() > 0) {
                    try {
                        isJianPian = ((String) params.get(0)).equalsIgnoreCase("jp");
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                String infoId = "", episodeId = "";
                if (params.size() > 1) {
                    try {
                        infoId = (String) params.get(1);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                if (params.size() > 2) {
                    try {
                        episodeId = (String) params.get(2);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                CustomVideoDownloadItem item = null;
                int index = -1;
                Map<String, Object> oldInfo = null;
                // When both ids are given and the item has both keys, both must match; when only
                // infoId is given, infoId alone must match. Values are compared with
                // Objects.equals against strings, so only string-typed JSON values can match. The
                // first match in list order wins.
                for (int i = 0; i < downloadItems.size(); i++) {
                    item = downloadItems.get(i);
                    oldInfo = GsonUtils.fromJson(
                            item.getCustomDownloadData().getDownloadData(), HashMap.class);
                    if (!TextUtils.isEmpty(infoId) && oldInfo.containsKey("infoId")
                            && !TextUtils.isEmpty(episodeId) && oldInfo.containsKey("episodeId")) {
                        //剧集时同时判断infoId和episodeId
                        if (Objects.equals(oldInfo.get("infoId"), infoId)
                                && Objects.equals(oldInfo.get("episodeId"), episodeId)) {
                            index = i;
                            break;
                        }
                    } else if (!TextUtils.isEmpty(infoId) && oldInfo.containsKey("infoId")
                            && TextUtils.isEmpty(episodeId)) {
                        //电影时判断infoId
                        if (Objects.equals(oldInfo.get("infoId"), infoId)) {
                            index = i;
                            break;
                        }
                    }
                }
                //已存在进行更新处理
                if (null != oldInfo && null != item && index != -1) {
                    //记录当前用户
                    final String userId = ZSpUtils.INSTANCE.getString("appUserId", "");
                    try {
                        if (oldInfo.containsKey("userId")) {
                            // The current user is appended with a comma; for example, stored "a"
                            // and current "b" give "a,b".
                            oldInfo.put("userId", oldInfo.get("userId") + "," + userId);
                        } else {
                            oldInfo.put("userId", userId);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    String data = GsonUtils.toJson(oldInfo);
                    // The JianPian path updates both the JianPianInfo and the item's data, then
                    // saves through the task after 10 ms. The M3U8 path saves through
                    // updateMovieInfo with the task id.
                    if (isJianPian) {
                        item.getJianPianInfo().downloadData = data;
                        item.getCustomDownloadData().setDownloadData(data);
                        final CustomVideoDownloadItem foundItem = item;
                        getWebViewFragment().getHandler().postDelayed(() -> {
                            foundItem.getDownloadTask().update(foundItem.getJianPianInfo());
                        }, 10);
                    } else {
                        item.getCustomDownloadData().setDownloadData(data);
                        final CustomVideoDownloadItem foundItem = item;
                        getWebViewFragment().getHandler().postDelayed(() ->
                                M3U8ParallelDloader.with()
                                        .updateMovieInfo(foundItem.getM3U8DloaderTask().getId(), foundItem.getCustomDownloadData().getDownloadData()), 10);
                    }
                    downloadItems.get(index).getCustomDownloadData().setDownloadData(data);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reports "success" whether or not an item matched or an error was caught.
            callback.run("success");
        }
    };

}
