package com.cj.module_base.bean;

/** One address of a video at one resolution, and whether the user may play it. */
public class VideoPlayAddr {
    private String addr;
    private boolean canPlay;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }
}
