package com.cj.module_base.bean;

/** A share target of the share panel: the type the page knows it by, and its name. */
public class VideoShareData {
    private String platformType;
    private String platformName;

    public VideoShareData(String platformType, String platformName) {
        this.platformType = platformType;
        this.platformName = platformName;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }
}
