/*
 * Connects calls from the web side to download bookkeeping: Method fields reply through a
 * MethodCallback, numeric download states are turned into report codes, cover images are fetched,
 * and cover, story, story-sound and cartoon rows are kept in the xUtils database returned by
 * DbHelper.getDbManager(). Cover handling runs through downloadImg, which picks a URL and a target
 * file inside a folder named by the MD5 of infoId, records that path with queryInsertCover, and
 * only then starts the download. The setSpeed, setProgress, pauseAllTask and startAllTask hooks
 * have empty bodies here and do nothing unless overridden. Database errors are caught and printed,
 * never thrown to the caller.
 */
package com.cj.webapp_Start.base;

import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.cj.module_base.base.WebCons;
import com.cj.module_base.util.toast.ZToastUtils;
import com.cj.mudule_file_download.FileDownloadListener;
import com.cj.mudule_file_download.db.DbHelper;
import com.cj.mudule_file_download.model.CartoonFileDao;
import com.cj.mudule_file_download.model.CoverDao;
import com.cj.mudule_file_download.model.StoryFileDao;
import com.cj.mudule_file_download.model.StorySoundFileDao;
import com.cj.webapp_Start.plugin.bean.StateBean;
import com.cj.webapp_Start.utils.DownloadManagerKt;
import com.cj.webapp_Start.utils.ListkxtKt;
import com.gen.mh.webapps.unity.Unity;
import com.gen.mh.webapps.utils.Logger;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.db.sqlite.WhereBuilder;

public class BaseUnity extends Unity {
    public static final String TAG = "BaseUnity";

    public static final String running_create ="created";//创建
    public static final String running_Star = "started";  //开始下载
    public static final String running_Stop = "stopped"; //暂停下载
    public static final String running_finish = "finished"; //完成
    private DownloadTask task;


    public void setSpeed(String downloadId, String speed) {

    }


    public void setProgress(String downloadId, String progress) {

    }

    /**
     * Sends the bean to the web side as an event named "state", passing a null callback so no
     * reply is expected.
     */
    public void setState(StateBean state) {
        event("state", (MethodCallback) null, state);
    }

    private String downloadId;

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadId() {
        return downloadId;
    }


    /**
     * args[0] must be a List whose first element is a Number, which becomes the parallel download
     * limit; 2.7 becomes 2 by intValue, an empty list answers null instead of "success", and a
     * non-Number element throws.
     */
    public Method maxDownloadingCount = new Method() {

        @Override
        public void call(MethodCallback callback, Object... args) {
            List params = (List) args[0];
            if (params.size() > 0) {
                Number num = (Number) params.get(0);
                DownloadDispatcher.setMaxParallelRunningCount(num.intValue());
                callback.run("success");
            } else {
                callback.run(null);
            }
        }
    };

    public Method startAll = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            // startAllTask does nothing here; a NoClassDefFoundError thrown by an override is
            // swallowed, so the caller still receives "success".
            try {
                Log.e("DownloadManager", "startAll");
                startAllTask();
            } catch (NoClassDefFoundError e) {
            }
            callback.run("success");
        }
    };


    public void pauseAllTask() {

    }

    public void startAllTask() {

    }


    // Maps a download state to the state code reported to the web side
    public int checkState(int state) {
        // The mapping has two steps, state to task code and then task code to reported code; for
        // example state 1 gives task 3 and then 3, state 2 gives 4 and then 0, state 5 gives 2 and
        // then 1, and state 0 gives task 1, which has no case and so reports 2.
        int taskStatus = stateToTask(state);
        switch (taskStatus) {
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 0;
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 14:
                return 5;
            case 7:
                return 4;
            case 13:
                return 6;
        }
        return 2;
    }

    // Maps a download state to a task status code
    public int stateToTask(int state) {

        // States 0 to 5 map to 1, 3, 4, 6, 7 and 2; any other value, negatives included, gives 5,
        // which checkState then reports as 5.
        switch (state) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 4;

            case 3:
                return 6;

            case 4:
                return 7;

            case 5:
                return 2;
        }
        return 5;
    }

    public void downloadImg(String coverPath, String infoId, String path, int type) {
        // With no horizontal cover and a null flag, type 1 here only ever uses coverPath.
        downloadImg(coverPath, null, null, infoId, path, type);
    }

    public void downloadImg(String coverPath, String horizontalCover, Boolean isHorizontal, String infoId, String path, int type) {
        // Returns early unless the chosen cover string contains "http"; for type 1 the horizontal
        // flag decides whether horizontalCover or coverPath is tested, while for other types
        // coverPath must be non-null because it is read without a null check.
        if (type == 1) {
            if ((isHorizontal == null || !isHorizontal) && (coverPath == null || !coverPath.contains("http"))) {
                return;
            }

            if (isHorizontal != null && isHorizontal && (horizontalCover == null || !horizontalCover.contains("http"))) {
                return;
            }

        } else {
            if (!coverPath.contains("http")) {
                return;
            }
        }

        String url = type == 1 ? isHorizontal != null && isHorizontal ? horizontalCover.substring(horizontalCover.indexOf("http")) : coverPath.substring(coverPath.indexOf("http")) : coverPath.substring(coverPath.indexOf("http"));
        // Each item gets its own folder under path, named by the MD5 of infoId; mkdirs also
        // creates any missing parent folders.
        File coverFolder = new File(path + File.separator + MD5.md5(infoId));
        if (!coverFolder.exists()) {
            coverFolder.mkdirs();
        }
        // The _horizontal suffix lets the normal and the horizontal cover of one item sit side by
        // side in the same folder.
        File coverFile = type == 1 ? isHorizontal != null && isHorizontal ? new File(coverFolder, infoId + "_horizontal.jpg") : new File(coverFolder, infoId + ".jpg") : new File(coverFolder, infoId + ".jpg");
        // A non-empty file counts as already downloaded, so nothing is recorded or fetched; a
        // zero-length leftover is deleted so the download writes a fresh file.
        if (coverFile.exists() && coverFile.length() > 0L) {
            Logger.e("封面图片已存在。。。");
            return;
        } else if (coverFile.exists()) {
            coverFile.delete();
        }

        // The target path is stored before downloading, in the horizontal column or the coverPath
        // column to match the file chosen above.
        CoverDao coverDao = new CoverDao();
        coverDao.setInfoId(infoId);
        coverDao.setType(type);
        if (type == 1) {
            if (isHorizontal != null && isHorizontal) {
                coverDao.setHorizontal(coverFile.getPath());
            } else {
                coverDao.setCoverPath(coverFile.getPath());
            }
        } else {
            coverDao.setCoverPath(coverFile.getPath());
        }
        queryInsertCover(coverDao, isHorizontal);
        DownloadManagerKt.downloadImg(url, coverFile.getAbsolutePath(), null);
    }


    private FileDownloadListener listener = new FileDownloadListener() {
        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
            super.taskEnd(task, cause, realCause, taskSpeed);
            if (task != null && task.getInfo() != null) {
                try {
                    // Completion is judged as a percentage of offset to length; for example 512 of
                    // 1024 bytes gives 50 and logs a failure. A zero total length yields NaN or
                    // infinity in float, which the int cast turns into 0 or Integer.MAX_VALUE
                    // rather than throwing.
                    int progress = (int) (((float) task.getInfo().getTotalOffset() / (float) task.getInfo().getTotalLength()) * 100f);
                    if (progress == 100) {
                        Logger.d("封面保存成功:" + task.getFilename());
                    } else {
                        Logger.d("封面保存失败:" + task.getFilename());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Returns bare file names, not paths; when path is missing or is not a directory, listFiles
     * returns null and the list comes back empty.
     */
    public List<String> findFileList(File path) {
        File[] files = path.listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                names.add(files[i].getName());
            }
        }
        return names;
    }


    /**
     * Both Base64 helpers delegate to ListkxtKt, and any exception they raise reaches the caller.
     */
    public String encodeBase64File(String path) throws Exception {

        return ListkxtKt.encodeBase64File(path);
    }

    public String decodeBase64File(String path) throws Exception {
        return ListkxtKt.decodeBase64File(path);
    }


    /**
     * Works as an upsert keyed by type and infoId: when a row exists only the horizontal or the
     * coverPath column is rewritten, which keeps the path of the other image; otherwise the whole
     * bean is saved.
     */
    public void queryInsertCover(CoverDao coverDao, Boolean isHorizontal) {
        DbManager manager = DbHelper.getDbManager();
        try {

            List<CoverDao> covers = manager.selector(CoverDao.class)
                    .where("type", "=", coverDao.getType())
                    .and("infoId", "=", coverDao.getInfoId())
                    .findAll();
            if (covers != null && covers.size() > 0) {
                if (isHorizontal != null && isHorizontal) {
                    manager.update(CoverDao.class, WhereBuilder.b("infoId", "=", coverDao.getInfoId()).and("type", "=", coverDao.getType()), new KeyValue("horizontal", coverDao.getHorizontal()));
                } else {
                    manager.update(CoverDao.class, WhereBuilder.b("infoId", "=", coverDao.getInfoId()).and("type", "=", coverDao.getType()), new KeyValue("coverPath", coverDao.getCoverPath()));
                }
            } else {
                manager.saveOrUpdate(coverDao);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Deletes every cover row for this infoId and type; the callers below pass 0 for stories and 1
     * for cartoons.
     */
    public void removeCover(String infoId, int type) {
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.delete(CoverDao.class, WhereBuilder.b("infoId", "=", infoId).and("type", "=", type));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * saveOrUpdate inserts or replaces the row by the bean's id; failures are only printed, so
     * callers cannot tell a write did not happen.
     */
    public void insertOrUpdateStory(StoryFileDao dao) {
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.saveOrUpdate(dao);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void insertOrUpdateStory(StorySoundFileDao dao) {
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.saveOrUpdate(dao);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each row is matched on both id and infoId; because the try wraps the whole loop, one failing
     * delete stops it and leaves the remaining rows in place.
     */
    public void removeStoryFile(List<StoryFileDao> list) {
        DbManager manager = DbHelper.getDbManager();
        try {
            for (StoryFileDao dao : list) {
                manager.delete(StoryFileDao.class, WhereBuilder.b("id", "=", dao.getId()).and("infoId", "=", dao.getInfoId()));
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Besides the sound row, each item's type-0 cover rows are removed, so a story's cover record
     * goes with its sound files.
     */
    public void removeStorySoundFile(List<StorySoundFileDao> list) {
        DbManager manager = DbHelper.getDbManager();
        try {
            for (StorySoundFileDao dao : list) {
                manager.delete(StorySoundFileDao.class, WhereBuilder.b("id", "=", dao.getId()).and("infoId", "=", dao.getInfoId()));
                removeCover(dao.getInfoId(), 0);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * File and cover cleanup sit in their own try, so a failure there still lets the story rows be
     * deleted below.
     */
    public void removeStoryAll(String infoId) {
        try {
            removeCover(infoId, 0);
            FileUtils.delete(new File(WebCons.STORY_CACHE_FILE_PATH + File.separator + MD5.md5(infoId)));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.delete(StoryFileDao.class, WhereBuilder.b("infoId", "=", infoId));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Follows the same order as removeStoryAll, with cover type 1 and the cartoon cache folder.
     */
    public void removeCartoonAll(String infoId) {
        try {
            removeCover(infoId, 1);
            FileUtils.delete(new File(WebCons.CARTOON_CACHE_FILE_PATH + File.separator + MD5.md5(infoId)));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.delete(CartoonFileDao.class, WhereBuilder.b("infoId", "=", infoId));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void insertOrUpdateCartoon(CartoonFileDao dao) {
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.saveOrUpdate(dao);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // A failed save here also shows a short toast telling the user that storage is low.
            ZToastUtils.INSTANCE.showShort("存储空间不足，请清理后重试",false,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Rows are matched on id and infoId as in removeStoryFile; cartoon cover rows are left
     * untouched.
     */
    public void removeCartoonFile(List<CartoonFileDao> list) {
        DbManager manager = DbHelper.getDbManager();
        try {
            for (CartoonFileDao dao : list) {
                manager.delete(CartoonFileDao.class, WhereBuilder.b("id", "=", dao.getId()).and("infoId", "=", dao.getInfoId()));
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
