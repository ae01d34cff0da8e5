/*
 * Holds one download's state as plain fields with getters and setters. Equality and hashing use
 * only url, so lists and sets treat entries with the same url as one download, even when their
 * tid, running state or progress differ. XGUtil stores lists of these through Gson, which writes
 * field names as JSON keys. Renaming a field therefore stops earlier saved lists from filling it.
 */
package com.cj.webapp_Start.video_ftp.bean;

import com.cj.module_video_download.download.data.CustomDownloadData;

import java.util.Objects;

/**
 * One FTP video download of the P2P engine. running is "created", "started", "stopped" or
 * "finished"; progress runs from 0 to 1. Two entries are the same download when their urls match.
 */
public class LocalVideoInfo {
    private String tid;
    private String url;
    private String running;
    private String speed_info;
    private float progress;
    private boolean pauseDownload;
    private boolean done;
    /**
     * Gson also serializes this nested object when the lists are saved.
     */
    private CustomDownloadData downloadData;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRunning() {
        return running;
    }

    public void setRunning(String running) {
        this.running = running;
    }

    public String getSpeed_info() {
        return speed_info;
    }

    public void setSpeed_info(String speed_info) {
        this.speed_info = speed_info;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isPauseDownload() {
        return pauseDownload;
    }

    public void setPauseDownload(boolean pauseDownload) {
        this.pauseDownload = pauseDownload;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public CustomDownloadData getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(CustomDownloadData downloadData) {
        this.downloadData = downloadData;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries whose urls are both null count as equal, and so do instances of subclasses.
        return o instanceof LocalVideoInfo && Objects.equals(url, ((LocalVideoInfo) o).url);
    }

    @Override
    public int hashCode() {
        // A null url hashes to 0, which keeps hashing consistent with equals.
        return Objects.hashCode(url);
    }
}
