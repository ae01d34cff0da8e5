/*
 * Pre-roll ad bean with no logic. resourceType, coverSixteen and jumpUrl repeat PauseAdData's
 * fields, so both ad kinds expose those three the same way.
 */
package com.cj.module_base.bean;

/** The ad played before the video: a picture (resourceType 1) or a video, the pictures by orientation, and where a tap goes. */
public class PlayAdData {
    /**
     * An absent value reads as 0, which is not the picture code 1.
     */
    private int resourceType;
    /**
     * An int, not a boolean, so its values follow the backend's own coding; absent, it reads as 0.
     */
    private int canClose;
    private String imgUrl;
    private String coverSixteen;
    /**
     * The two orientation pictures are separate fields, so the caller chooses one; either may stay
     * null.
     */
    private String imgVertical;
    private String imgHorizontal;
    private String jumpUrl;

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getCanClose() {
        return canClose;
    }

    public void setCanClose(int canClose) {
        this.canClose = canClose;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCoverSixteen() {
        return coverSixteen;
    }

    public void setCoverSixteen(String coverSixteen) {
        this.coverSixteen = coverSixteen;
    }

    public String getImgVertical() {
        return imgVertical;
    }

    public void setImgVertical(String imgVertical) {
        this.imgVertical = imgVertical;
    }

    public String getImgHorizontal() {
        return imgHorizontal;
    }

    public void setImgHorizontal(String imgHorizontal) {
        this.imgHorizontal = imgHorizontal;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
