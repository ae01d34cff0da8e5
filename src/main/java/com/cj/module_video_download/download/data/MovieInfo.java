/*
 * Movie details carried inside MovieDloadInfo and written to taskInfo.json with the task; Gson
 * reads and writes the private fields directly.
 */
package com.cj.module_video_download.download.data;

/**
 * Describe: 下载影片的基本信息（片名、海报、演员），MovieDloadInfo 带着它一起保存
 */
public class MovieInfo {
    private String movieName;
    private String posterUrl;
    private String actor;

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }
}
