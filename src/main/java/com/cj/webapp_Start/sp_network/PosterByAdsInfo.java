package com.cj.webapp_Start.sp_network;

/**
 * An ad of the backend's ad list (ad/poster): a picture (resourceType 1) or a video at imgUrl, and
 * where a tap on it goes.
 */
public class PosterByAdsInfo {
    public String adId;
    public int resourceType;
    public String imgUrl;
    public String jumpUrl;
}
