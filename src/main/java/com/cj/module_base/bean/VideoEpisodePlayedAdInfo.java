package com.cj.module_base.bean;

/** That the head ad of an episode was played to a user today. */
public class VideoEpisodePlayedAdInfo {
    public String userId;
    public String episodeId;
    public boolean played;
}
