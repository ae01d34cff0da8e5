/*
 * Bridges one entry in a web page's download list to the native download that backs it, exposing
 * pause, remove, setUrl, getProgress, getState, resume, getContent, getUrl and getImgADdr as named
 * Unity methods that each answer through a MethodCallback. Each call picks one of three backends
 * by the same test: a url starting with "ftp" goes to the p2p engine through localVideoInfo, a url
 * containing "jianpian" or a downloadData whose videoSourceFrom is "jp" goes to
 * JianPianDownloadTask, and anything else goes to an M3U8DloaderTask. The owner is expected to
 * supply url, content and either initWithInfo or initJianPianInfo before the page calls in, since
 * most methods dereference those fields. Progress and state reach the page as pushed "state",
 * "speed" and "progress" events from the M3U8 listener, the jianpian listener and a 1500 ms timer
 * that polls the p2p engine for FTP items.
 */
package com.cj.webapp_Start.plugin.unity;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.ZSpUtils;
import com.cj.module_video_download.download.M3U8DloaderTask;
import com.cj.module_video_download.download.M3U8ParallelDloader;
import com.cj.module_video_download.download.api.M3U8DloadListener;
import com.cj.module_video_download.download.data.CustomDownloadData;
import com.cj.module_video_download.download.data.DloadTaskInfo;
import com.cj.mudule_file_download.FileDownloadListener;
import com.cj.mudule_file_download.JianPianDownloadTask;
import com.cj.mudule_file_download.db.jianpian.JianPianInfo;
import com.cj.mudule_file_download.db.jianpian.JianPianStorageFactory;
import com.cj.webapp_Start.base.BaseUnity;
import com.cj.webapp_Start.base.WebApplication;
import com.cj.webapp_Start.listener.CustomDownRemove;
import com.cj.webapp_Start.plugin.Base64Utils;
import com.cj.webapp_Start.utils.ImageBase64Converter;
import com.cj.webapp_Start.utils.ListkxtKt;
import com.cj.webapp_Start.video_ftp.bean.LocalVideoInfo;
import com.cj.webapp_Start.video_ftp.utils.XGUtil;
import com.gen.mh.webapps.unity.Unity;
import com.gen.mh.webapps.utils.Logger;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class CustomVideoDownloadItem extends BaseUnity {

    /**
     * Drives backend selection in every method; a null url makes the startsWith checks throw,
     * which each method's catch turns into its fallback answer.
     */
    private String url;
    private JianPianInfo jianPianInfo;
    /**
     * Holds the item's downloadData JSON, which the routing test, the shared-user list in
     * isDelData and the image lookup all parse.
     */
    private CustomDownloadData content;
    /**
     * Present only for FTP items; the FTP branches of pause, getProgress, getState and resume are
     * skipped while it is null.
     */
    private LocalVideoInfo localVideoInfo;
    private M3U8DloaderTask m3U8DloaderTask;
    /**
     * Receives this item when remove decides the download is actually gone.
     */
    private CustomDownRemove downRemove;
    private String infoId;
    /**
     * Created alongside an M3U8 task in start and initWithInfo; the listener's speed callback
     * reads it, so a speed event needs one of those to have run first.
     */
    private SpeedCalculator speedCalculator;
    /**
     * Exists only while an FTP item is being polled; startFtp creates it once and stopTimer
     * cancels and nulls it.
     */
    private Timer timer;
    private JianPianDownloadTask downloadTask;

    /**
     * Names given to registerMethod are the strings the page calls, including the spelling
     * getImgADdr, so renaming one breaks that call on the page side.
     */
    public CustomVideoDownloadItem() throws NoClassDefFoundError {
        super();
        registerMethod("pause", pause);
        registerMethod("remove", remove);
        registerMethod("setUrl", setUrl);
        registerMethod("getProgress", getProgress);
        registerMethod("getState", getState);
        registerMethod("resume", resume);
        registerMethod("getContent", getContent);
        registerMethod("getUrl", getUrl);
        registerMethod("getImgADdr", getImgADdr);
    }

    /**
     * Returns true only when the download itself is deleted. The userId entry is a comma list of
     * users sharing the download. If it holds one distinct id or none, or does not hold the current
     * user, the task is deleted. Otherwise every copy of the current user's id is dropped, and the shortened list
     * is saved into the record, the content and the task. Any exception returns false, so remove
     * keeps the item.
     */
    private boolean isDelData(boolean isJianPian, String downloadData) {
        try {
            if (isJianPian) {
                downloadData = jianPianInfo.downloadData;
            }
            // An unset appUserId reads as the empty string, which normally matches no entry, so
            // the whole task is deleted.
            String appUserId = ZSpUtils.INSTANCE.getString("appUserId", "");
            // The record is parsed as a plain HashMap, so userId must be a JSON string for the
            // cast to String to succeed; anything else throws and the method returns false.
            Map<String, String> downloadDataMap = GsonUtils.fromJson(downloadData, HashMap.class);
            String userIds = downloadDataMap.get("userId");
            String[] userIdSplit = userIds == null ? new String[0] : userIds.split(",");
            // The set counts distinct users: "a,b,a" with current user "a" gives {a,b}, size 2 and
            // containing "a", so the loop below drops both copies of "a" and stores "b".
            Set<String> users = new HashSet<>(Arrays.asList(userIdSplit));
            if (users.size() <= 1 || !users.contains(appUserId)) {
                if (isJianPian) {
                    downloadTask.remove();
                } else {
                    // M3U8 deletion is posted 100 ms later on the fragment's handler instead of
                    // being done inline, yet true is returned at once so remove drops the item
                    // without waiting.
                    getWebViewFragment().getHandler().postDelayed(() -> M3U8ParallelDloader.with().deleteTaskById(m3U8DloaderTask.getId()), 100);
                }
                return true;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : userIdSplit) {
                if (!s.equals(appUserId)) {
                    stringBuilder.append(s).append(",");
                }
            }
            // The builder is never empty here, because reaching this line needs at least two
            // distinct ids, one of which is not the current user; the substring strips its
            // trailing comma.
            downloadDataMap.put("userId", stringBuilder.substring(0, stringBuilder.length() - 1));
            if (isJianPian) {
                jianPianInfo.downloadData = GsonUtils.toJson(downloadDataMap);
                // Both the stored record and this item's content get the new JSON, so getContent
                // and later routing see the shortened user list.
                getCustomDownloadData().setDownloadData(GsonUtils.toJson(downloadDataMap));
                downloadTask.update(jianPianInfo);
            } else {
                getCustomDownloadData().setDownloadData(GsonUtils.toJson(downloadDataMap));
                // The delayed runnable reads content when it runs, not when it is posted, so it
                // persists whatever downloadData holds 100 ms later.
                getWebViewFragment().getHandler().postDelayed(() -> M3U8ParallelDloader.with().updateMovieInfo(m3U8DloaderTask.getId(), getCustomDownloadData().getDownloadData()), 100);
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private Unity.Method pause = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                // Parsing happens before any branch, so a malformed downloadData skips the whole
                // pause while the page is still told "success".
                Map downloadDataMap = GsonUtil.jsonToMap(getCustomDownloadData().getDownloadData());
                if (url.startsWith("ftp") && localVideoInfo != null) {
                    try {
                        // The p2p engine is keyed by the url encoded as GBK bytes; every p2p call
                        // in this class uses the same encoding.
                        WebApplication.getp2p().P2Pdoxpause(url.getBytes("GBK"));
                        localVideoInfo.setRunning("stopped");// 设置为暂停下载状态
                        localVideoInfo.setPauseDownload(true);
                        int state = ListkxtKt.ftpState(localVideoInfo.getRunning());
                        event("state", null, ListkxtKt.checkVideoState(state));

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ftpIsDowning = false;
                    // Runs even when the p2p pause threw, so this item's slot in downingMap is
                    // always released and its polling timer stopped.
                    fRunning();

                } else if ((url.contains("jianpian") || (downloadDataMap.containsKey("videoSourceFrom") && downloadDataMap.get("videoSourceFrom").equals("jp"))) && downloadTask != null) {
                    downloadTask.pause();
                    // State 2 is what taskEnd also assigns for a non-error stop with a cause, so a
                    // paused and an interrupted task report the same state.
                    jianPianInfo.states = 2;
                    event("state", null, ListkxtKt.jpVideoState(jianPianInfo.states));
                    // The record is persisted keyed by url, so resuming or reloading reads back
                    // state 2.
                    JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(url, jianPianInfo);
                } else {
                    if (m3U8DloaderTask != null) {
                        m3U8DloaderTask.pause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every path answers "success", including a caught failure, so the page cannot tell
            // whether the pause happened.
            callback.run("success");
        }
    };
    private Unity.Method remove = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                String downloadData = getCustomDownloadData().getDownloadData();
                Map downloadDataMap = GsonUtil.jsonToMap(downloadData);
                // Stays true for FTP items and for items with no task, so those are always handed
                // to downRemove.
                boolean isDel = true;
                if (url.startsWith("ftp")) {
                    try {
                        WebApplication.getp2p().P2Pdoxpause(url.getBytes("GBK"));
                        WebApplication.getp2p().P2Pdoxdel(url.getBytes("GBK"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ftpIsDowning = false;
                    fRunning();
                } else if ((url.contains("jianpian") || (downloadDataMap.containsKey("videoSourceFrom") && downloadDataMap.get("videoSourceFrom").equals("jp"))) && downloadTask != null) {
                    // Jianpian and M3U8 items may be shared by several users; isDelData decides
                    // whether the download goes or only the current user's id is removed.
                    isDel = isDelData(true, downloadData);
                } else if (m3U8DloaderTask != null) {
                    isDel = isDelData(false, downloadData);
                }
                // A false result keeps the item on the page list because another user still holds
                // the download.
                if (downRemove != null && isDel) {
                    downRemove.downItemRemove(CustomVideoDownloadItem.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.run("success");
        }
    };
    private Unity.Method setUrl = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                // The page passes its arguments as a list whose first element is the url; a
                // missing or wrongly typed argument is swallowed, leaving url unchanged while
                // "success" is still returned.
                ArrayList<String> arrayList = (ArrayList<String>) argv[0];
                String url = arrayList.get(0);
                setUrl(url);
            } catch (Exception e) {
            }
            callback.run("success");
        }
    };
    private Unity.Method getProgress = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                Map downloadDataMap = GsonUtil.jsonToMap(getCustomDownloadData().getDownloadData());
                // Each branch answers a fraction from 0 to 1, so the page gets the same scale for
                // all three backends.
                if (url.startsWith("ftp") && localVideoInfo != null) {
                    callback.run(localVideoInfo.getProgress());
                } else if ((url.contains("jianpian") || (downloadDataMap.containsKey("videoSourceFrom") && downloadDataMap.get("videoSourceFrom").equals("jp"))) && jianPianInfo != null) {
                    // jianPianInfo.progress is stored as percent times 100, so 5700 becomes 0.57.
                    callback.run(jianPianInfo.progress / 10000f);
                } else if (m3U8DloaderTask != null) {
                    // The M3U8 percent is 0 to 100, so 42 becomes 0.42.
                    callback.run(m3U8DloaderTask.getmDloadTaskInfo().getDownPercent() / 100f);
                } else {
                    // An item with no backing object answers an empty string rather than a number.
                    callback.run("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception answers the string "0", unlike getState, which answers "".
                callback.run("0");
            }
        }
    };
    private Unity.Method getState = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                Map downloadDataMap = GsonUtil.jsonToMap(getCustomDownloadData().getDownloadData());
                if (url.startsWith("ftp") && localVideoInfo != null) {
                    // The p2p running string is first mapped to a number by ftpState and then to
                    // the page's state value by checkVideoState, the same pair used in pause and
                    // the timer.
                    callback.run(ListkxtKt.checkVideoState(ListkxtKt.ftpState(localVideoInfo.getRunning())));
                } else if ((url.contains("jianpian") || (downloadDataMap.containsKey("videoSourceFrom") && downloadDataMap.get("videoSourceFrom").equals("jp"))) && jianPianInfo != null) {
                    callback.run(ListkxtKt.jpVideoState(jianPianInfo.states));
                } else if (m3U8DloaderTask != null) {
                    callback.run(ListkxtKt.checkVideoState(m3U8DloaderTask.getmDloadTaskInfo().getDownState()));
                } else {
                    callback.run("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.run("");
            }
        }
    };
    private Unity.Method resume = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                Map downloadDataMap = GsonUtil.jsonToMap(getCustomDownloadData().getDownloadData());
                // Resuming an FTP item restarts the p2p transfer and the polling timer; the timer
                // may pause it again on its first tick if no parallel slot is free.
                if (url.startsWith("ftp") && localVideoInfo != null) {
                    try {
                        WebApplication.getp2p().P2Pdoxdownload(url.getBytes("GBK"));
                        localVideoInfo.setPauseDownload(false);
                        // The p2p transfer itself was started on the line above; this only starts
                        // the polling, and does nothing when a timer already exists.
                        startFtp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((url.contains("jianpian") || (downloadDataMap.containsKey("videoSourceFrom") && downloadDataMap.get("videoSourceFrom").equals("jp"))) && downloadTask != null) {
                    // Jianpian resume needs the task given in initJianPianInfo; without it control
                    // falls through to the M3U8 path.
                    downloadTask.start();
                } else {
                    // Reaches start for M3U8 items and for any item whose other backend object is
                    // missing, which restarts an existing M3U8 task or builds a new one from url
                    // and content.
                    start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            callback.run("success");
        }
    };
    private Unity.Method getContent = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                // Answers the parsed map, not the raw JSON string; a null content or bad JSON
                // answers "".
                callback.run(GsonUtil.jsonToMap(content.getDownloadData()));
            } catch (Exception e) {
                callback.run("");
            }
        }
    };
    private Unity.Method getUrl = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                callback.run(url);
            } catch (Exception e) {
                callback.run("");
            }
        }
    };
    private Unity.Method getImgADdr = new Unity.Method() {
        @Override
        public void call(MethodCallback callback, Object... argv) {
            try {
                // imgADdr is a local file path inside downloadData, and coverImg is a nested
                // object holding remote cover addresses used as the fallback.
                Map downloadDataMap = GsonUtil.jsonToMap(content.getDownloadData());
                if (downloadDataMap.get("imgADdr") == null) {
                    callback.run("");
                } else {
                    String imgADdr = (String) downloadDataMap.get("imgADdr");
                    if (TextUtils.isEmpty(imgADdr)) {
                        callback.run("");
                    } else {
                        String horizontalSmall = ((Map<String, String>) downloadDataMap.get("coverImg")).get("horizontalSmall");
                        String verticalSmall = ((Map<String, String>) downloadDataMap.get("coverImg")).get("verticalSmall");
                        // The horizontal small cover is preferred; the vertical one is used only
                        // when the horizontal value is empty or missing.
                        horizontalSmall = TextUtils.isEmpty(horizontalSmall) ? verticalSmall : horizontalSmall;
                        callback.run(putImgAddr(imgADdr, horizontalSmall));
                    }
                }
            } catch (Exception e) {
                callback.run("");
            }
        }
    };

    /**
     * Returns the local image as a base64 string when the file exists, otherwise the fallback
     * cover address unchanged. A fallback containing "-ssl" switches to decodeIMGFileToString
     * followed by Base64Utils.encode, and returns that result without the null check that the
     * plain base64 path gets.
     */
    private String putImgAddr(String imgADdr, String defaultStr) {
        File file = new File(imgADdr);
        String imgStr = defaultStr;
        if (file.exists()) {
            if (defaultStr.contains("-ssl")) {
                return Base64Utils.encode(KtxKt.decodeIMGFileToString(file.getAbsolutePath()));
            }
            imgStr = ImageBase64Converter.encodeImageToBase64(file.getAbsolutePath());
            if (imgStr == null) {
                imgStr = defaultStr;
            }
        }
        return imgStr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalVideoInfo(LocalVideoInfo localVideoInfo) {
        this.localVideoInfo = localVideoInfo;
    }

    public void setContent(CustomDownloadData content) {
        this.content = content;
    }

    public void setDownRemove(CustomDownRemove downRemove) {
        this.downRemove = downRemove;
    }

    public String getUrl() {
        return url;
    }

    public LocalVideoInfo getLocalVideoInfo() {
        return localVideoInfo;
    }

    public M3U8DloaderTask getM3U8DloaderTask() {
        return m3U8DloaderTask;
    }

    public CustomDownloadData getCustomDownloadData() {
        return content;
    }

    public JianPianDownloadTask getDownloadTask() {
        return downloadTask;
    }

    public JianPianInfo getJianPianInfo() {
        return jianPianInfo;
    }

    /**
     * Returns early without a url, reuses an existing task through restart, and otherwise builds
     * and queues a new one; a NoClassDefFoundError from the download module is caught so the page
     * call still completes.
     */
    public void start() {
        try {
            if (TextUtils.isEmpty(url)) {
                Logger.i("下载地址不存在");
                return;
            }
            if (m3U8DloaderTask != null) {
                m3U8DloaderTask.restart();
                return;
            }
            // The task carries content as its movie info and this item's listener, so its events
            // turn into this item's page events.
            m3U8DloaderTask = M3U8DloaderTask.toBuilder(url)
                    .setMovieInfo(content)
                    .setM3U8DloadListener(listener)
                    .builder();
            // A fresh calculator goes with each new task so speed readings do not carry over from
            // an earlier one.
            speedCalculator = new SpeedCalculator();
            // 5: the task already exists in the queue, reuse the queued one
            if (M3U8ParallelDloader.with().addTask(m3U8DloaderTask) == 5) {
                // The id is read from the task just built, so the queued duplicate must share that
                // id to be found.
                String id = m3U8DloaderTask.getId();
                m3U8DloaderTask = M3U8ParallelDloader.with().parallelQueueHelper().queryTaskById(id);
                Logger.i("任务重复");
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts null. FTP urls get neither the listener nor a speed calculator, since those items
     * report through the p2p timer instead.
     */
    public void initWithInfo(M3U8DloaderTask info) throws NoClassDefFoundError {
        m3U8DloaderTask = info;
        if (m3U8DloaderTask != null && !m3U8DloaderTask.getmDloadTaskInfo().getMovieUrl().startsWith("ftp")) {
            m3U8DloaderTask.setM3U8DloadListener(listener);
            speedCalculator = new SpeedCalculator();
        }
    }

    /**
     * Only stores the pair; nothing here attaches jianPianListener to the task, so whoever builds
     * the task decides which listener reports its events.
     */
    public void initJianPianInfo(JianPianInfo jianPianInfo, JianPianDownloadTask downloadTask) throws NoClassDefFoundError {
        this.jianPianInfo = jianPianInfo;
        this.downloadTask = downloadTask;
    }

    /**
     * Turns M3U8 task callbacks into page events for this item.
     */
    M3U8DloadListener listener = new M3U8DloadListener() {
        @Override
        public void taskState(DloadTaskInfo dloadTaskInfo, int state) {
            event("state", null, ListkxtKt.checkVideoState(state));
        }

        @Override
        public void speed(DloadTaskInfo dloadTaskInfo, String speed, long downloadSize) {
            // The speed string from the task is ignored; the rate comes from feeding downloadSize
            // to the calculator and reading bytes per second, which also resets its window.
            speedCalculator.downloading(downloadSize);
            event("speed", null, Long.toString(speedCalculator.getBytesPerSecondAndFlush()));
        }

        @Override
        public void progress(DloadTaskInfo dloadTaskInfo, int progress) {
            // Task progress is a whole percent, so 37 is sent as 0.37.
            event("progress", null, (float) progress / 100);
        }

        @Override
        public void taskError(DloadTaskInfo dloadTaskInfo, int errorCode) {
            // Errors are reported as the fixed state value 5 rather than passed through
            // checkVideoState; the error code is not forwarded.
            event("state", null, 5);
        }
    };


    // ----------------------- ftp 下载 -----------------

    private boolean ftpIsDowning = false;

    /**
     * The null check keeps one timer per item. The first tick runs after 10 ms and then every 1500
     * ms on the Timer's own thread.
     */
    private void startFtp() {
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Logger.e(WebApplication.downTaskPositionList.size() + " ========= 正在下载的数量" + Thread.currentThread().getName());
                    sendDownLoadEvent();
                }
            };
            timer.schedule(task, 10, 1500);
        }
    }

    /**
     * Marks the item stopped, when it has its local video info, and clears ftpIsDowning even when
     * no timer is running.
     */
    public void stopTimer() {
        if (localVideoInfo != null) {
            localVideoInfo.setRunning("stopped");
            localVideoInfo.setSpeed_info("暂停下载");
        }
        ftpIsDowning = false;
        if (timer != null) {
            Logger.e("结束ftp下载服务");
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Called on the timer thread every 1500 ms and synchronized per item. A transfer may run only
     * while free slots remain: the maximum parallel count minus running M3U8 tasks minus p2p
     * entries marked 1 in downingMap. Once this item has taken a slot, ftpIsDowning keeps later
     * ticks from pausing it, even though its own downingMap entry now counts against the total.
     * A tick that began before stopTimer's cancel finds no timer and does nothing.
     */
    private synchronized void sendDownLoadEvent() {
        if (timer == null) return;
        int maxParallelRunningCount = M3U8ParallelDloader.with().getMaxParallelRunningCount();
        int runningAsyncSize = M3U8ParallelDloader.with().runningAsyncSize();
        try {
            int currentRun = 0;
            for (String key : WebApplication.getp2p().downingMap.keySet()) {
                if (WebApplication.getp2p().downingMap.get(key) == 1) {
                    currentRun++;
                }
            }
            // A tid that is not a number throws here, and the catch reports the item as stopped
            // while the timer keeps ticking.
            int tid = Integer.parseInt(localVideoInfo.getTid());
            int freeSlots = maxParallelRunningCount - runningAsyncSize - currentRun;
            // With four slots, two M3U8 tasks and two p2p entries marked running, freeSlots is 0,
            // so an item that has not yet claimed a slot is paused and retried on the next tick.
            if (freeSlots <= 0 && !ftpIsDowning) {
                WebApplication.getp2p().P2Pdoxpause(localVideoInfo.getUrl().getBytes("GBK"));
                localVideoInfo.setRunning("stopped");
                localVideoInfo.setSpeed_info("暂停下载");
                ftpIsDowning = false;
                event("state", null, ListkxtKt.checkVideoState(ListkxtKt.ftpState(localVideoInfo.getRunning())));
                return;
            } else if (localVideoInfo.getSpeed_info().equals("暂停下载")) {
                WebApplication.getp2p().P2Pdoxdownload(localVideoInfo.getUrl().getBytes("GBK"));
                localVideoInfo.setSpeed_info("started");
            }
            long downSize = WebApplication.getp2p().P2Pgetdownsize(tid);
            long totalSize = WebApplication.getp2p().P2Pgetfilesize(tid);
            Timber.tag("下载速度-->" + "DownLoadSevice").e("tid==" + tid + "当前下载大小==" + downSize + "/总大小" + totalSize + "===速度===" + WebApplication.getp2p().P2Pgetspeed(tid) + "==" + "\n" + "地址=" + localVideoInfo.getUrl());
            // The flag defaults to 0 when the encoding fails, which sends the tick into the
            // not-started or progress branch rather than the finished one.
            int flag = 0;
            try {
                flag = WebApplication.getp2p().P2Pdoxcheck(localVideoInfo.getUrl().getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // From here the item holds a slot: the flag exempts it from the throttle, and the map
            // entry makes it count against every other FTP item's free slots.
            ftpIsDowning = true;
            WebApplication.getp2p().downingMap.put(localVideoInfo.getTid(), 1);
            // All three at zero means the engine has not yet learned the file size, so the item is
            // shown as created rather than started.
            if (totalSize == 0 && downSize == 0 && flag == 0) {
                localVideoInfo.setSpeed_info("正在获取文件信息");
                localVideoInfo.setRunning("created");//状态更改为：下载队列未开始
                localVideoInfo.setSpeed_info("created");
                event("state", null, ListkxtKt.checkVideoState(ListkxtKt.ftpState(localVideoInfo.getRunning())));
            } else if (flag == 1) {
                try {
                    getLocalVideoInfo().setDone(true);
                    getLocalVideoInfo().setProgress(1F);
                    getLocalVideoInfo().setRunning("finished");
                    WebApplication.downTaskPositionList.remove(localVideoInfo);
                    XGUtil.saveServiceDownList(WebApplication.downTaskPositionList);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fRunning();
                }
                getLocalVideoInfo().setRunning("finished");
                event("progress", null, 1F);
                event("state", null, ListkxtKt.checkVideoState(ListkxtKt.ftpState("finished")));
                // A separate record with tid -1 goes into the finished cache; it is prepended only
                // if contains finds no equal entry according to LocalVideoInfo's equals.
                LocalVideoInfo finishLocalVideoInfo = new LocalVideoInfo();
                finishLocalVideoInfo.setSpeed_info("下载完成");
                finishLocalVideoInfo.setRunning("finished");
                finishLocalVideoInfo.setTid("-1");
                finishLocalVideoInfo.setDone(true);
                finishLocalVideoInfo.setUrl(localVideoInfo.getUrl());
                finishLocalVideoInfo.setDownloadData(localVideoInfo.getDownloadData());
                ArrayList<LocalVideoInfo> downed = XGUtil.loadCacheList();
                if (!downed.contains(finishLocalVideoInfo)) {
                    downed.add(0, finishLocalVideoInfo);
                    XGUtil.saveCacheList(downed);
                }
            } else {
                // A user-paused item emits nothing further, but the slot was already marked on the
                // lines above.
                if (localVideoInfo.isPauseDownload()) return;
                if (!localVideoInfo.getRunning().equals("started")) {
                    localVideoInfo.setRunning("started");
                    event("state", null, ListkxtKt.checkVideoState(ListkxtKt.ftpState(localVideoInfo.getRunning())));
                }
                // Replacing a zero total with 1 avoids division by zero when only downSize is
                // known.
                totalSize = 0 == totalSize ? 1 : totalSize;
                // Progress is truncated to three decimals and capped at 1: 1234 of 5000 bytes
                // gives 246, reported as 0.246.
                float progress = Math.min((int) (downSize * 1000 / totalSize) / 1000F, 1F);

                Timber.tag("下载进度-->" + "DownLoadSevice").e("progress== " + progress + "% ==" + "地址=" + localVideoInfo.getUrl());

                localVideoInfo.setProgress(progress);
                event("progress", null, progress);
            }
        } catch (Exception e) {
            // Any failure in the tick is reported as stopped without cancelling the timer, so the
            // next tick tries again.
            event("state", null, ListkxtKt.checkVideoState(ListkxtKt.ftpState("stopped")));
            Log.e("--1e", e.toString());
        }
    }


    /**
     * Frees this item's slot in downingMap before stopping the timer. A failure to remove the
     * entry still lets the timer stop. It waits for a running tick; a tick waiting behind it
     * then finds no timer and leaves the slot free.
     */
    private synchronized void fRunning() {
        try {
            WebApplication.getp2p().downingMap.remove(localVideoInfo.getTid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopTimer();
    }

    FileDownloadListener jianPianListener = new FileDownloadListener() {
        // Shared by all callbacks of this listener: taskEnd raises it on errors, a progress
        // callback clears it, and taskStart skips its state event while a retry is in flight.
        int retry = 0;

        @Override
        public void taskStart(DownloadTask task) {
            super.taskStart(task);
            if (retry == 0) {
                jianPianInfo.states = 0;
                event("state", null, ListkxtKt.jpVideoState(jianPianInfo.states));
                JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(url, jianPianInfo);
            }
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
            if (task == null) return;
            taskSpeed.speed();
            // Percent is computed from total offset over total length, so 300 of 1200 gives 25,
            // later stored as 2500.
            int progress = (int) ((float) task.getInfo().getTotalOffset() / task.getInfo().getTotalLength() * 100);
            retry = 0;
            event("progress", null, (float) progress / 100);
            // Stored as percent times 100 to match the division by 10000 in getProgress.
            jianPianInfo.progress = progress * 100;
            jianPianInfo.states = 1;
            event("state", null, ListkxtKt.jpVideoState(jianPianInfo.states));
            JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(url, jianPianInfo);
        }

        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator it) {
            Log.d("BaseUnity", "taskEnd: -----");
            if (task == null) return;
            if (task.getInfo() != null) {
                int progress = (int) ((float) task.getInfo().getTotalOffset() / task.getInfo().getTotalLength() * 100);
                event("progress", null, (float) progress / 100);
                jianPianInfo.progress = progress * 100;
                // Only an end that is neither complete nor at 100 percent counts as a failure;
                // reaching 100 percent with any cause is treated as finished.
                if (progress != 100 && cause != EndCause.COMPLETED) {
                    // 下载失败
                    if (cause == EndCause.ERROR) {
                        // State 4 is set on each error, but during retries it is not stored or
                        // sent, because the check after the branch only fires when retry is 0 or
                        // above 3.
                        jianPianInfo.states = 4;
                        retry++;
                        if (retry <= 3) {
                            // A task the dispatcher still reports as running is cancelled first so
                            // the delayed enqueue below starts it again.
                            if (OkDownload.with().downloadDispatcher().isRunning(task)) {
                                task.cancel();
                            }
                            // Back-off grows with each attempt: retry 1 waits 3000 ms, 2 waits
                            // 5000 ms, 3 waits 7000 ms.
                            getWebViewFragment().getHandler().postDelayed(() -> {
                                jianPianInfo.states = 0;
                                event("state", null, ListkxtKt.jpVideoState(jianPianInfo.states));
                                JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(url, jianPianInfo);
                                // The task is re-enqueued with its current listener, so the same
                                // retry counter carries into the next attempt.
                                task.enqueue(task.getListener());
                            }, 1000 + retry * 2000);

                        }
                    } else if (realCause != null) {
                        jianPianInfo.states = 2;
                    }
                } else {
                    // State 3 is set when the cause is COMPLETED or progress reached 100.
                    jianPianInfo.states = 3;
                }
                // After a fourth consecutive error retry is above 3, so the counter resets and
                // state 4 is finally stored and sent; with no error pending the current state is
                // stored and sent directly.
                if (retry == 0 || retry > 3) {
                    retry = 0;
                    event("state", null, ListkxtKt.jpVideoState(jianPianInfo.states));
                    JianPianStorageFactory.getJianPianStorage(getWebViewFragment().getContext()).put(url, jianPianInfo);
                }
            }
        }
    };
}
