/*
 * MovieInfo plus a text field that M3U8ParallelDloader.updateMovieInfo replaces and saves with the
 * task.
 */
package com.cj.module_video_download.download.data;

/**
 * Describe: 影片信息加上页面下载时传入的数据（downloadData，JSON）
 */
public class CustomDownloadData extends MovieInfo {
    private String downloadData;

    public String getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(String downloadData) {
        this.downloadData = downloadData;
    }
}
