/*
 * Keeps the task list, guarded by the M3U8ParallelDloader lock, and decides which waiting tasks
 * start. Readers get copies sorted by createTime, so callers can start, pause or restart tasks
 * while iterating. schedule() walks that order and calls start() on state-2 tasks until the
 * running limit is met. scanLocalMovieTask rebuilds tasks from the taskInfo.json in each directory
 * under the root path.
 */
package com.cj.module_video_download.download;

import com.cj.module_video_download.download.data.DloadTaskInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Describe: M3U8 下载任务队列：按加入时间排序，等待中的任务在有空位时开始，
 * 重启后从保存目录里每个影片目录的 taskInfo.json 恢复任务
 */
public class ParallelQueueHelper {
    private final M3U8ParallelDloader dloader;
    /**
     * Unordered; add and remove are called only from M3U8ParallelDloader's synchronized methods,
     * which hold the same lock.
     */
    private final List<M3U8DloaderTask> tasks = new ArrayList<>();

    ParallelQueueHelper(M3U8ParallelDloader dloader) {
        this.dloader = dloader;
    }

    /**
     * 读回保存目录里的任务；影片目录被移动过时，以现在的目录为准。正在下载的任务保持不变
     */
    public void scanLocalMovieTask(Type type) {
        synchronized (dloader) {
            // listFiles gives null when the root does not exist or is not a directory, and then
            // nothing is loaded; a null root path makes new File throw.
            File[] dirs = new File(dloader.getRootPath()).listFiles();
            if (dirs == null) {
                return;
            }
            for (File dir : dirs) {
                File file = new File(dir, M3U8DloaderTask.TASK_INFO_FILE);
                // Directories are matched to tasks by name, which is the id that Builder used for
                // the directory.
                M3U8DloaderTask old = queryTaskById(dir.getName());
                if (!file.isFile() || (old != null && old.getmDloadTaskInfo().getDownState() == 3)) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    // The class Gson builds for the movie info follows type; a file that fails to
                    // parse, or an empty one for which fromJson returns null, is printed and
                    // skipped.
                    DloadTaskInfo info = new Gson().fromJson(reader, type);
                    info.setMoviePath(dir.getPath());
                    // The replacement task has no listener, because the old task's listener is not
                    // carried over; remove(null) changes nothing when there was no old task.
                    tasks.remove(old);
                    tasks.add(new M3U8DloaderTask(info));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<M3U8DloaderTask> queryAllSortTask() {
        synchronized (dloader) {
            List<M3U8DloaderTask> list = new ArrayList<>(tasks);
            // The sort is stable, so tasks with equal createTime keep their list order.
            list.sort(Comparator.comparingLong((M3U8DloaderTask task) -> task.getmDloadTaskInfo().getCreateTime()));
            return list;
        }
    }

    public M3U8DloaderTask queryTaskById(String id) {
        synchronized (dloader) {
            for (M3U8DloaderTask task : tasks) {
                if (task.getId().equals(id)) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * 没完成也没在下载的任务都重新排队
     */
    public void startAllTask() {
        synchronized (dloader) {
            for (M3U8DloaderTask task : queryAllSortTask()) {
                // Each restart calls schedule, so the earliest waiting tasks fill the free slots
                // as the loop goes; running and finished tasks stay as they are.
                task.restart();
            }
        }
    }

    public void pauseAllTask() {
        synchronized (dloader) {
            for (M3U8DloaderTask task : queryAllSortTask()) {
                // Pausing a running task schedules a waiting one, which may start here and is then
                // paused when the loop reaches it; every waiting or running task ends in state 4.
                task.pause();
            }
        }
    }

    void add(M3U8DloaderTask task) {
        tasks.add(task);
    }

    void remove(M3U8DloaderTask task) {
        tasks.remove(task);
    }

    /**
     * 按加入顺序开始等待中 (状态 2) 的任务，直到正在下载的个数到达上限
     */
    void schedule() {
        synchronized (dloader) {
            // Example: with a limit of 2, one task running and three waiting, only the earliest
            // waiting task starts.
            int free = dloader.getMaxParallelRunningCount() - dloader.runningAsyncSize();
            for (M3U8DloaderTask task : queryAllSortTask()) {
                if (free <= 0) {
                    return;
                }
                if (task.getmDloadTaskInfo().getDownState() == 2) {
                    task.start();
                    free--;
                }
            }
        }
    }
}
