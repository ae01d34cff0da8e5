package com.cj.module_base.bean;

/** That the head ad of an episode was played to a user today. */
public class VideoEpisodePlayedAdInfo {
    public String userId;
    public String episodeId;
    public boolean played;
    /** The day ("yyyy/MM/dd") the record was made. */
    public String playDates;
}
