/*
 * Wraps one stored story download record and its download task as a set of named methods that
 * callers invoke by string key, each answering through a callback with a value or an empty string.
 * initWithInfo must supply the record and the task before these methods or the listener are used,
 * because the listener writes to storyFileDao without checking for null. The listener turns
 * okdownload callbacks into a status number and a truncated percentage on that shared record,
 * passes a StateBean to setState and persists the record with insertOrUpdateStory after each
 * change. Removal either drops the current user from the record's shared user list or deletes the
 * task and record and reports to the FileDownRemove callback.
 */
package com.cj.webapp_Start.plugin.unity;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.cj.module_base.util.GsonUtil;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.ZSpUtils;
import com.cj.mudule_file_download.FileDownloadListener;
import com.cj.mudule_file_download.StoryFileDownloadTask;
import com.cj.mudule_file_download.data.FileDownloadData;
import com.cj.mudule_file_download.db.DbHelper;
import com.cj.mudule_file_download.model.StoryFileDao;
import com.cj.webapp_Start.base.BaseUnity;
import com.cj.webapp_Start.listener.FileDownRemove;
import com.cj.webapp_Start.plugin.Base64Utils;
import com.cj.webapp_Start.plugin.bean.StateBean;
import com.cj.webapp_Start.utils.ListkxtKt;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;

public class CustomStoryDownloadItem extends BaseUnity {
    private static final String TAG = "FileDownloadItem";

    /**
     * The record that every getter reports from; remove replaces it with the freshly loaded row
     * when it only edits the user list.
     */
    private StoryFileDao storyFileDao;
    private StoryFileDownloadTask storyFileDownloadTask;
    /**
     * Set through setContent; while it is null, getContent answers an empty string because the
     * dereference throws and is caught.
     */
    private FileDownloadData content;
    /**
     * Notified only when remove deletes the download outright, not when it just takes a user off
     * the list.
     */
    private FileDownRemove downRemove;

    /**
     * Answers success even when no task is attached, so the answer does not show whether anything
     * was paused.
     */
    private Method pause = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            if (storyFileDownloadTask != null) {
                storyFileDownloadTask.pause();
            }
            callback.run("success");
        }
    };

    private Method remove = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            // The user id comes from preferences, defaulting to an empty string, and is matched
            // against the comma-separated userId entry in the record's customaryInfo JSON.
            DbManager db = DbHelper.getDbManager();
            String userId = ZSpUtils.INSTANCE.getString("appUserId", "");
            try {
                // Reads the row again by id and infoId so the user list comes from the database
                // rather than from the in-memory record; only the first match is used.
                List<StoryFileDao> list = db.selector(StoryFileDao.class).where("id", "=", storyFileDao.getId()).and("infoId", "=", storyFileDao.getInfoId()).findAll();
                if (list != null && list.size() > 0) {
                    StoryFileDao fileDao = list.get(0);
                    String customaryInfo = fileDao.getCustomaryInfo();
                    HashMap hashMap = GsonUtils.fromJson(customaryInfo, HashMap.class);
                    if (hashMap.containsKey("userId")) {
                        String userIds = (String) hashMap.get("userId");
                        String[] users = userIds.split(",");
                        // Shared by several users: only drop the current user from the list
                        if (users.length > 1 && Arrays.asList(users).contains(userId)) {
                            StringBuilder others = new StringBuilder();
                            for (String user : users) {
                                if (!user.equals(userId)) {
                                    others.append(user).append(",");
                                }
                            }
                            // Each kept user is followed by a comma, so the last character is cut
                            // off: for users a,b,c and current user b the builder holds a,c, and
                            // the stored value becomes a,c.
                            hashMap.put("userId", others.substring(0, others.length() - 1));
                            String json = GsonUtils.toJson(hashMap);
                            fileDao.setCustomaryInfo(json);
                            db.saveOrUpdate(fileDao);
                            storyFileDao = fileDao;
                            callback.run("success");
                            return;
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Any failure in the lookup or JSON parsing is logged, and the method falls
                // through to full removal.
                throwable.printStackTrace();
            }
            // Reached when there is no row, no userId entry, only one user, or the current user is
            // not listed: the task is removed, the record goes to removeStoryFile as a one-item
            // list and the owner is told through downRemove.
            if (storyFileDownloadTask != null) {
                storyFileDownloadTask.remove();
            }
            List<StoryFileDao> removed = new ArrayList<>();
            removed.add(storyFileDao);
            removeStoryFile(removed);
            if (downRemove != null) {
                downRemove.downItemRemove(CustomStoryDownloadItem.this, null, null);
            }
            callback.run("success");
        }
    };

    private Method setUrl = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            try {
                ArrayList methodArgs = (ArrayList) args[0];
                String url = (String) methodArgs.get(0);
            } catch (Exception e) {
            }
            callback.run("success");
        }
    };

    private Method getProgress = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            if (storyFileDao == null) {
                callback.run("");
                return;
            }
            // Sends the whole-number percentage stored by the listener, as a float.
            callback.run((float) storyFileDao.getProgress());
        }
    };

    private Method getState = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            if (storyFileDao == null) {
                callback.run("");
                return;
            }
            // checkState maps the stored status number: the listener writes 0 on start, 1 while
            // data arrives, 5 after a connection ends, and 2, 3 or 4 when the task ends.
            callback.run(checkState(storyFileDao.getStatus()));
        }
    };


    private Method resume = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            // Without a task there is nothing to start, so the answer is an empty string instead
            // of success.
            if (storyFileDownloadTask == null) {
                callback.run("");
                return;
            }
            storyFileDownloadTask.start();
            callback.run("success");
        }
    };

    private Method getContent = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            try {
                callback.run(GsonUtil.jsonToMap(content.getDownloadData()));
            } catch (Exception e) {
                callback.run("");
            }
        }
    };

    private Method getUrl = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            if (storyFileDao == null) {
                callback.run("");
                return;
            }
            try {
                callback.run(storyFileDao.getUrl());
            } catch (Exception e) {
                callback.run("");
            }
        }
    };

    private Method getPath = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            if (storyFileDao == null) {
                callback.run("");
                return;
            }
            try {
                // Reads the file at the stored path into a string, takes its bytes in the platform
                // default charset and answers them Base64-encoded; any exception answers an empty
                // string.
                callback.run(Base64Utils.encode(KtxKt.decodeFileToString(storyFileDao.getPath()).getBytes()));
            } catch (Exception e) {
                callback.run("");
            }
        }
    };

    private Method getImgADdr = new Method() {
        @Override
        public void call(MethodCallback callback, Object... args) {
            if (storyFileDao == null) {
                callback.run("");
                return;
            }
            try {
                callback.run(ListkxtKt.queryCover(storyFileDao.getInfoId(), 0, false));
            } catch (Exception e) {
                callback.run("");
            }
        }
    };

    /**
     * Shares storyFileDao with the methods above; every callback changes that same object and
     * persists it, so the getters report whatever the latest callback wrote.
     */
    FileDownloadListener listener = new FileDownloadListener() {
        @Override
        public void taskStart(DownloadTask task) {
            super.taskStart(task);
            storyFileDao.setStatus(0);
            setState(new StateBean(checkState(storyFileDao.getStatus()), storyFileDao.getInfoId(), storyFileDao.getId()));
            insertOrUpdateStory(storyFileDao);
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, SpeedCalculator speed) {
            if (task == null) {
                return;
            }
            String speedText = speed.speed();
            // The percentage is total bytes received over total length: 512 of 2048 gives 0.25,
            // stored as 25. A zero total length gives NaN or infinity, which the int cast turns
            // into 0 or Integer.MAX_VALUE.
            float fraction = (float) task.getInfo().getTotalOffset() / task.getInfo().getTotalLength();
            int percent = (int) (fraction * 100);
            String sizeTxt = Util.humanReadableBytes(task.getInfo().getTotalLength(), true).toString();
            setProgress(storyFileDao.getInfoId(), storyFileDao.getId());
            setSpeed(storyFileDao.getInfoId(), storyFileDao.getId());
            storyFileDao.setProgress(percent);
            // Every progress callback writes status 1 again and persists the record, so each
            // progress report is followed by a database write.
            storyFileDao.setStatus(1);
            setState(new StateBean(checkState(storyFileDao.getStatus()), storyFileDao.getInfoId(), storyFileDao.getId()));
            insertOrUpdateStory(storyFileDao);
        }

        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
            // Status 5 stays on the record until a later progress or end callback overwrites it.
            storyFileDao.setStatus(5);
            setState(new StateBean(checkState(storyFileDao.getStatus()), storyFileDao.getInfoId(), storyFileDao.getId()));
            insertOrUpdateStory(storyFileDao);
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator speed) {
            Log.d(TAG, "taskEnd: -----");
            if (task == null) {
                return;
            }
            if (task.getInfo() != null) {
                // The cast truncates, so 2047 of 2048 bytes gives 99.95 and stores 99, which takes
                // the not-finished branch below.
                float fraction = (float) task.getInfo().getTotalOffset() / task.getInfo().getTotalLength();
                int percent = (int) (fraction * 100);
                String sizeTxt = Util.humanReadableBytes(task.getInfo().getTotalLength(), true).toString();
                setProgress(storyFileDao.getInfoId(), storyFileDao.getId());
                storyFileDao.setProgress(percent);
                // Only a truncated percentage of exactly 100 stores the size string, type 2 and
                // status 4. A cancel (pause) stores status 2; any other end type 1 and status 3.
                if (percent == 100) {
                    storyFileDao.setSizeStr(sizeTxt);
                    storyFileDao.setType(2);
                    storyFileDao.setStatus(4);
                }
                if (percent != 100) {
                    storyFileDao.setType(1);
                    storyFileDao.setStatus(cause == EndCause.CANCELED ? 2 : 3);
                }
                setState(new StateBean(checkState(storyFileDao.getStatus()), storyFileDao.getInfoId(), storyFileDao.getId()));
                insertOrUpdateStory(storyFileDao);
            }
        }

    };


    /**
     * Must run before any download callback or record-based method; it only stores both
     * references, and nothing here connects the listener to the task.
     */
    public void initWithInfo(StoryFileDao storyFileDao, StoryFileDownloadTask storyFileDownloadTask) {
        this.storyFileDao = storyFileDao;
        this.storyFileDownloadTask = storyFileDownloadTask;
    }

    /**
     * Callers reach the handlers by these string keys, so changing a key changes what they must
     * call.
     */
    public CustomStoryDownloadItem() throws NoClassDefFoundError {
        this.registerMethod("pause", pause);
        this.registerMethod("remove", remove);
        this.registerMethod("setUrl", setUrl);
        this.registerMethod("getProgress", getProgress);
        this.registerMethod("getState", getState);
        this.registerMethod("resume", resume);
        this.registerMethod("getContent", getContent);
        this.registerMethod("getUrl", getUrl);
        this.registerMethod("getPath", getPath);
        this.registerMethod("getImgADdr", getImgADdr);
    }

    public void setContent(FileDownloadData content) {
        this.content = content;
    }

    public StoryFileDownloadTask getFileDownloadTask() {
        return storyFileDownloadTask;
    }

    public void setDownRemove(FileDownRemove downRemove) {
        this.downRemove = downRemove;
    }

    public StoryFileDao getStoryFileDao() {
        return storyFileDao;
    }
}
