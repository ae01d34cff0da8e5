package com.cj.module_base.bean;

/** A video the page recommends at the end of this one. */
public class ShortVideoRecommendData {
    private String id;
    private String title;
    private String cover;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
