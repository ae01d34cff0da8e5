package com.cj.module_base.bean;

/** The ad shown while the video is paused: its picture (or video, by resourceType) and where a tap goes. */
public class PauseAdData {
    private int resourceType;
    private String coverSixteen;
    private String jumpUrl;

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getCoverSixteen() {
        return coverSixteen;
    }

    public void setCoverSixteen(String coverSixteen) {
        this.coverSixteen = coverSixteen;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
