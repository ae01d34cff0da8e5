package com.cj.webapp_Start.video_ftp.bean;

/**
 * Where the player plays an FTP video from: the P2P engine's loopback address of the file.
 */
public class VlcVideoBean {
    private final String videoPlayUrl;

    public VlcVideoBean(String videoPlayUrl) {
        this.videoPlayUrl = videoPlayUrl;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }
}
