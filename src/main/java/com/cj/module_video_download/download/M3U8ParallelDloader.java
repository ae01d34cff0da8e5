/*
 * Holds the download root, the limit on running tasks and the ParallelQueueHelper, as a lazily
 * created singleton whose instance monitor is the engine's one lock. Its synchronized methods, the
 * tasks' methods and the queue all lock on with(), so a limit change, an add or a delete finishes
 * before any task thread can record progress. Each of these calls ends with schedule() to start
 * waiting tasks.
 */
package com.cj.module_video_download.download;

import com.blankj.utilcode.util.FileUtils;
import com.cj.module_video_download.download.data.CustomDownloadData;
import com.cj.module_video_download.download.data.MovieInfo;

/**
 * Describe: M3U8 下载器：保存目录、同时下载个数的上限和任务队列 (ParallelQueueHelper)。
 * 它也是下载引擎的锁，任务和队列的状态都在它上面同步改动。
 */
public class M3U8ParallelDloader {
    private static M3U8ParallelDloader instance;

    private final ParallelQueueHelper queueHelper = new ParallelQueueHelper(this);
    private String rootPath;
    /**
     * Defaults to one running task at a time.
     */
    private int maxParallelRunningCount = 1;

    /**
     * Locks the class, not the instance; the first call creates the singleton.
     */
    public static synchronized M3U8ParallelDloader with() {
        if (instance == null) {
            instance = new M3U8ParallelDloader();
        }
        return instance;
    }

    public synchronized void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public synchronized String getRootPath() {
        return rootPath;
    }

    public ParallelQueueHelper parallelQueueHelper() {
        return queueHelper;
    }

    /**
     * 上限变大时马上开始等待中的任务；变小时正在下载的任务不会被停下
     */
    public synchronized void setMaxParallelRunningCount(int maxParallelRunningCount) {
        this.maxParallelRunningCount = maxParallelRunningCount;
        // A lower limit makes free negative in schedule(), which then starts nothing.
        queueHelper.schedule();
    }

    public synchronized int getMaxParallelRunningCount() {
        return maxParallelRunningCount;
    }

    /**
     * 正在下载 (状态 3) 的任务数
     */
    public synchronized int runningAsyncSize() {
        int size = 0;
        for (M3U8DloaderTask task : queueHelper.queryAllSortTask()) {
            if (task.getmDloadTaskInfo().getDownState() == 3) {
                size++;
            }
        }
        return size;
    }

    /**
     * 任务进入队列等待 (状态 2)，有空位时开始。返回 5：同一地址的任务已在队列中，返回 0：已加入
     */
    public synchronized int addTask(M3U8DloaderTask task) {
        // Ids come from the URL, so a second task for the same URL is refused and none of its
        // state is kept.
        if (queueHelper.queryTaskById(task.getId()) != null) {
            return 5;
        }
        queueHelper.add(task);
        // A built task is saved for the first time here.
        task.changeTaskState(2);
        queueHelper.schedule();
        return 0;
    }

    /**
     * 更新任务保存的 downloadData
     */
    public synchronized void updateMovieInfo(String taskId, String downloadData) {
        M3U8DloaderTask task = queueHelper.queryTaskById(taskId);
        if (task == null) {
            return;
        }
        MovieInfo movieInfo = task.getmDloadTaskInfo().getMovieDloadInfo().getMovieInfo();
        // True only when the task was built with a CustomDownloadData, or was read back through a
        // type whose movie info is CustomDownloadData; otherwise nothing changes.
        if (movieInfo instanceof CustomDownloadData) {
            ((CustomDownloadData) movieInfo).setDownloadData(downloadData);
            task.save();
        }
    }

    /**
     * 停止任务，移出队列并删除影片目录
     */
    public synchronized void deleteTaskById(String taskId) {
        M3U8DloaderTask task = queueHelper.queryTaskById(taskId);
        if (task == null) {
            return;
        }
        // Stop comes before removal: the task's thread needs this lock for its next checkpoint,
        // and by then its token no longer matches, so it exits without recording progress.
        task.stop();
        queueHelper.remove(task);
        FileUtils.delete(task.getmDloadTaskInfo().getMoviePath());
        // The removed task no longer counts as running, so a waiting task can take its slot.
        queueHelper.schedule();
    }
}
