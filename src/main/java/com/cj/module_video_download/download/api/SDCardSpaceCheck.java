/*
 * Polls free storage on a repeating timer and reacts when it falls to an alarm threshold. The
 * constructor builds the timer and hooks each tick to checkAllTaskSpace, but nothing runs until
 * check() starts it, and uncheck() stops it. On each tick, listeners hear either that the card is
 * full, after which active tasks of the shared parallel downloader are paused and given a new
 * state, or the current free, used and total sizes as formatted strings. Size getters query
 * storage on demand, except the total, which is cached once nonzero.
 */
package com.cj.module_video_download.download.api;

import android.text.format.Formatter;

import com.cj.module_video_download.download.M3U8DloaderTask;
import com.cj.module_video_download.download.M3U8ParallelDloader;
import com.common.use.util.FileUtils;
import com.common.use.util.SDCardUtils;
import com.common.use.util.TimerHandler;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 当前所有任务检查 SD 卡剩余空间
 */
public class SDCardSpaceCheck {
    private long alarmSize;//报警容量，默认1G
    private long availableSize;
    private long totalSize;
    private long usedSize;
    private Integer intervalMillisCheckDisk = 10 * 1000;//间隔检查的时间
    private TimerHandler mTimerHandler;
    private boolean isStart;
    private boolean sdcardIsFull = false;//sdcard 已满

    List<ICheckSDCardListener> checkSDCardListeners;

    public SDCardSpaceCheck(){
        alarmSize = (long) 1024 * 1024 * 1024;// 1G;
        checkSDCardListeners = new ArrayList<>();
        // The timer is only created and wired here; it does not tick until check() calls
        // startTime.
        mTimerHandler = new TimerHandler(Integer.MAX_VALUE, intervalMillisCheckDisk);
        runCheck();
    }

    public void check(){
        // The flag keeps repeated check() calls from restarting a timer that is already running.
        if (isStart) {
            return;
        }
        isStart = true;
        mTimerHandler.startTime();
    }

    public void uncheck(){
        isStart = false;
        mTimerHandler.cancelTime();
    }

    private void runCheck() {
        mTimerHandler.setExecTimerListener(new TimerHandler.ExecTimerListener() {
            @Override
            public void execInterval(int curExec) {
                checkAllTaskSpace();
            }
        });
    }

    public void checkAllTaskSpace() {
        long availableSize = getAvailableSize();
        // Equality counts as full, so with the default exactly 1073741824 free bytes raises the
        // alarm; a failed size query leaves the last reading, 0 if none succeeded, which is also
        // treated as full.
        if (availableSize <= getAlarmSize()) {//SD 卡剩余容量 小于等于 报警容量
            for (ICheckSDCardListener checkSDCardListener : checkSDCardListeners) {
                checkSDCardListener.sdcardIsFull();
            }
            sdcardIsFull= true;
            // Listeners are told before the tasks are paused, and the flag is written on every
            // tick, so a later tick with enough space clears it again.
            cancelAllProcessDloadTask();//把下载中的任务都暂停,并更改任务状态
        } else {
            String availableStr = Formatter.formatFileSize(OkDownloadProvider.getBaseContext(), availableSize);
            String usedSizeStr = getUsedSizeStr();
            String totalSizeStr = getTotalSizeStr();
            for (ICheckSDCardListener checkSDCardListener : checkSDCardListeners) {
                // this.availableSize holds the same value as the local just read, because
                // getAvailableSize stores each reading in the field.
                checkSDCardListener.checkSize(this.availableSize, availableStr);
                checkSDCardListener.checkUsedSize(usedSizeStr,totalSizeStr);
            }
            sdcardIsFull=false;
        }
    }

    public void cancelAllProcessDloadTask() {
        List<M3U8DloaderTask> dloaderTaskList = M3U8ParallelDloader.with().parallelQueueHelper().queryAllSortTask();
        if (dloaderTaskList == null || dloaderTaskList.size() == 0) {
            return;
        }
        for (M3U8DloaderTask dloaderTask : dloaderTaskList) {
            int downState = dloaderTask.getmDloadTaskInfo().getDownState();
            // Only tasks in state 3 or 2 are touched; each is paused first and then moved to state
            // 11, while tasks in any other state keep theirs.
            if (downState == 3 || downState == 2) {
                dloaderTask.pause();
                dloaderTask.changeTaskState(11);
            }
        }
    }

    /**
     * SD卡的当前总大小
     *
     * @return
     */
    public long getTotalSize() {
        // Zero doubles as "not yet read", so a query that returns 0 is repeated on the next call.
        if (totalSize == 0) {
            totalSize = SDCardUtils.getSDTotalSize();
        }
        return totalSize;
    }

    public String getTotalSizeStr() {
        long toalSize = getTotalSize();
        return Formatter.formatShortFileSize(OkDownloadProvider.getBaseContext(), toalSize);
    }

    /**
     * SD 卡剩余容量
     *
     * @return
     */
    public long getAvailableSize() {
        // Any failure, Errors included, is printed and the previous reading is returned instead.
        try {
            availableSize = SDCardUtils.getSDAvailableSize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return availableSize;
    }

    public String getAvailableSizeStr() {
        long availableSize = getAvailableSize();
        return Formatter.formatShortFileSize(OkDownloadProvider.getBaseContext(), availableSize);
    }

    //整个m3u8 文件占用的空间
    public long getUsedSize() {
        // Measures the downloader's whole root directory; a negative length is reported as 0.
        usedSize = FileUtils.getDirLength(M3U8ParallelDloader.with().getRootPath());
        if (usedSize < 0) {
            usedSize = 0;
        }
        return usedSize;
    }

    public String getUsedSizeStr() {
        return Formatter.formatShortFileSize(OkDownloadProvider.getBaseContext(), getUsedSize());
    }

    public long getAlarmSize() {
        return alarmSize;
    }

    public void setAlarmSize(long alarmSize) {
        this.alarmSize = alarmSize;
    }

    /**
     * 当前 sd 卡是否已满
     *
     * @return
     */
    public boolean curSDCardFullAlarm() {
        // Refreshes the flag from a fresh reading without notifying listeners or pausing tasks,
        // unlike checkAllTaskSpace.
        sdcardIsFull = getAvailableSize() <= getAlarmSize();
        return sdcardIsFull;
    }

    public boolean isSdcardIsFull(){
        return sdcardIsFull;
    }

    public void setIntervalMillisCheckDisk(Integer intervalMillisCheckDisk) {
        this.intervalMillisCheckDisk = intervalMillisCheckDisk;
    }

    public interface ICheckSDCardListener{
        void checkSize(long availableSize,String availableStr);
        void sdcardIsFull();

        /**
         * Optional; called only on ticks where free space is above the alarm size.
         */
        default void checkUsedSize(String usedSizeStr,String totalSizeStr){

        }
    }

    public void addCheckSDCardListener(ICheckSDCardListener iTimerCheckSpace){
        if (iTimerCheckSpace == null) {
            return;
        }
        // Duplicates are kept, so a listener added twice is notified twice per tick; null is
        // ignored.
        checkSDCardListeners.add(iTimerCheckSpace);
    }

    public void removieCheckSDCardListener(ICheckSDCardListener iTimerCheckSpace){
        if (iTimerCheckSpace == null) {
            return;
        }
        checkSDCardListeners.remove(iTimerCheckSpace);
    }
}
