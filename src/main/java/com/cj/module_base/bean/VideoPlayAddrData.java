/*
 * Holds the chosen resolution and a map of addresses by resolution name. The setter keeps the map
 * itself, not a copy, and a name with no entry gets null.
 */
package com.cj.module_base.bean;

import java.util.Map;

/** The resolution chosen for playing and the addresses by resolution. */
public class VideoPlayAddrData {
    private String resolution;
    private Map<String, VideoPlayAddr> videoPlayAddrs;

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Map<String, VideoPlayAddr> getVideoPlayAddrs() {
        return videoPlayAddrs;
    }

    public void setVideoPlayAddrs(Map<String, VideoPlayAddr> videoPlayAddrs) {
        this.videoPlayAddrs = videoPlayAddrs;
    }
}
