/*
 * Holds what is known about one downloaded playlist: its names and base URL, key settings, segment
 * list, totals and watch progress, plus an attached movie record. Most members are plain
 * accessors; only the segment list getter and the AES key accessors add logic, the latter
 * rewriting local storage paths inside the key value.
 */
package com.cj.module_video_download.download.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 下载 的M3U8影片基本信息
 */
public class MovieDloadInfo<E extends MovieInfo> {
    private String baseUrl;
    private String fileName;//保存在sd 卡中的文件名
    private String m3u8Name;//m3u8文件名
    private String secretKey;
    private int secretKeyIndex;//秘钥开始位置索引
    private List<TsInfo> tsInfos;//每一个ts片的信息
    /**
     * Whole seconds; the parser truncates the summed segment durations.
     */
    private int totalDuration;//总时长
    private int watchTime;//已看时长
    private E movieInfo;
    private int totalSize;// ts 文件总大小
    private int totalTsCount;//ts 文件总数
    private String aesKey;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * int arithmetic, so durations above 2147483 seconds overflow.
     */
    public int getTotalDurationMs() {
        return totalDuration * 1000;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public List<TsInfo> getTsInfos() {
        // Never returns null: an empty list is created and kept on first access.
        if (tsInfos == null) {
            tsInfos = new ArrayList<>();
        }
        return tsInfos;
    }

    public void setTsInfos(List<TsInfo> tsInfos) {
        this.tsInfos = tsInfos;
    }

    public E getMovieInfo() {
        return movieInfo;
    }

    public void setMovieInfo(E movieInfo) {
        this.movieInfo = movieInfo;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getM3u8Name() {
        return m3u8Name;
    }

    public void setM3u8Name(String m3u8Name) {
        this.m3u8Name = m3u8Name;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getSecretKeyIndex() {
        return secretKeyIndex;
    }

    public void setSecretKeyIndex(int secretKeyIndex) {
        this.secretKeyIndex = secretKeyIndex;
    }

    public int getTotalTsCount() {
        return totalTsCount;
    }

    public void setTotalTsCount(int totalTsCount) {
        this.totalTsCount = totalTsCount;
    }

    public String getAesKey() {
        // Reapplies the rewriting done in setAesKey; before any key is set the field is null and
        // contains throws.
        if(aesKey.contains("//storage")){
            return aesKey.substring(0,aesKey.indexOf("//storage")) + "/";
        }else if(aesKey.contains("/storage") && aesKey.contains("/encryption")){
            return aesKey.replace("encryption.key","");
        }
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        // A value with "//storage" keeps only what precedes it plus "/", so "prefix//storage/a"
        // becomes "prefix/"; a null argument throws.
        if(aesKey.contains("//storage")){
            this.aesKey = aesKey.substring(0,aesKey.indexOf("//storage")) + "/";
            // Reached with a change only if the kept prefix itself holds both "/storage" and
            // "/encryption".
            if(this.aesKey.contains("/storage") && this.aesKey.contains("/encryption")){
                this.aesKey = this.aesKey.replace("encryption.key","");
            }
        }else if(aesKey.contains("/storage") && aesKey.contains("/encryption")){
            this.aesKey = aesKey.replace("encryption.key","");
        }else {
            this.aesKey = aesKey;
        }
    }

    @Override
    public String toString() {
        return "MovieDloadInfo{" +
                "baseUrl='" + baseUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", m3u8Name='" + m3u8Name + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", secretKeyIndex=" + secretKeyIndex +
        ", totalDuration=" + totalDuration +
                ", watchTime=" + watchTime +
        ", movieInfo=" + movieInfo +
                ", totalSize=" + totalSize +
                ", totalTsCount=" + totalTsCount +
                ", aesKey=" + aesKey +
                '}';
    }
}
