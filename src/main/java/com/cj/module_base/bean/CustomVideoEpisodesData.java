/*
 * Episode record that CommonUtil.getVideoEpisodesData builds, one per page entry; it stores values
 * without checking them.
 */
package com.cj.module_base.bean;

/** One episode of the video: its id, number, address (local videos), length and the intro and outro to skip, in seconds. */
public class CustomVideoEpisodesData {
    /**
     * The page value turned into text by String.valueOf, so a missing id becomes "null". It also
     * serves as the key in VideoPlayInfoData's episode map.
     */
    private String episodeId;
    /**
     * A numeric page value loses its fraction, so 3.0 gives "3"; a missing value becomes the
     * 1-based list position.
     */
    private String episode;
    private String addr;
    /**
     * Null when the page value is missing or not a number, such as the text "1500"; a value of
     * 1500.7 is cut to 1500.
     */
    private Integer duration;
    private Integer titleTime;
    private Integer endingTime;
    /**
     * True only for the final entry of the list given to getVideoEpisodesData.
     */
    private boolean lastEpisode;

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getTitleTime() {
        return titleTime;
    }

    public void setTitleTime(Integer titleTime) {
        this.titleTime = titleTime;
    }

    public Integer getEndingTime() {
        return endingTime;
    }

    public void setEndingTime(Integer endingTime) {
        this.endingTime = endingTime;
    }

    public boolean isLastEpisode() {
        return lastEpisode;
    }

    public void setLastEpisode(boolean lastEpisode) {
        this.lastEpisode = lastEpisode;
    }
}
