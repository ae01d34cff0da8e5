/*
 * Plain bean holding one task's persisted progress: M3U8DloaderTask updates it and saves it whole
 * as JSON after each change, and ParallelQueueHelper rebuilds it from that file. State 6 appears
 * only in restart(), where it makes the download start over.
 */
package com.cj.module_video_download.download.data;

/**
 * Describe: 一个 M3U8 下载任务的状态，以 JSON 保存在影片目录里，重启后由 scanLocalMovieTask 读回。
 * downState: 1 新建, 2 等待, 3 下载中, 4 暂停, 5 出错, 7 完成 (ListkxtKt.checkVideoState 转给页面)
 */
public class DloadTaskInfo<E extends MovieInfo> {
    /**
     * The playlist URL; the task id and the directory name are derived from it.
     */
    private String movieUrl;
    /**
     * Replaced on load by the directory in which the JSON was found.
     */
    private String moviePath;//影片目录
    /**
     * Milliseconds when the task was built; the queue starts waiting tasks in this order.
     */
    private long createTime;
    private int downState;
    /**
     * Floor of counted segments over the total, so 1 of 3 gives 33.
     */
    private int downPercent;//0-100
    /**
     * Also the index of the next ts to fetch; 0 makes download() fetch the playlist again.
     */
    private int dloadTsCount;//已下载的 ts 数
    /**
     * Counts ts bytes only; the playlist and key are not included.
     */
    private long dloadSize;//已下载的字节数
    private MovieDloadInfo<E> movieDloadInfo;

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public String getMoviePath() {
        return moviePath;
    }

    public void setMoviePath(String moviePath) {
        this.moviePath = moviePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public int getDownPercent() {
        return downPercent;
    }

    public void setDownPercent(int downPercent) {
        this.downPercent = downPercent;
    }

    public int getDloadTsCount() {
        return dloadTsCount;
    }

    public void setDloadTsCount(int dloadTsCount) {
        this.dloadTsCount = dloadTsCount;
    }

    public long getDloadSize() {
        return dloadSize;
    }

    public void setDloadSize(long dloadSize) {
        this.dloadSize = dloadSize;
    }

    public MovieDloadInfo<E> getMovieDloadInfo() {
        return movieDloadInfo;
    }

    public void setMovieDloadInfo(MovieDloadInfo<E> movieDloadInfo) {
        this.movieDloadInfo = movieDloadInfo;
    }
}
