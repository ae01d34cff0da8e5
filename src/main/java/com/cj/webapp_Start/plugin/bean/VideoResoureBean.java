/*
 * Holds one video resource as a mutable Serializable bean with a URL, episode and info ids, a
 * ratio string, a type code and a play position, each read and written through a plain getter and
 * setter with no checks.
 */
package com.cj.webapp_Start.plugin.bean;

import java.io.Serializable;

public class VideoResoureBean implements Serializable {

    /**
     * Starts at 1 unless setType changes it, and no value is checked here.
     */
    private int type = 1;
    private String videoUrl;
    private String episodeId;
    private String infoId;
    private String ratio;
    /**
     * Stays 0 until setCurrentPlaySecond is called, and negative values are stored as given.
     */
    private long currentPlaySecond;

    public long getCurrentPlaySecond() {
        return currentPlaySecond;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getRatio() {
        return ratio;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCurrentPlaySecond(long currentPlaySecond) {
        this.currentPlaySecond = currentPlaySecond;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
