package com.cj.mudule_file_download.db.jianpian;

/**
 * One JianPian video download as the JianPian storage keeps it. states: 0 started, 1 downloading,
 * 2 paused, 3 done, 4 error (see JianPianEnum); progress is the percent times 100.
 */
public class JianPianInfo {
    public String url;
    public String title;
    public String coverPath;
    public String actor;
    public String downloadData;
    public int states;
    public int progress;

    public JianPianInfo(String url, String title, String coverPath, String actor, String downloadData, int states, int progress) {
        this.url = url;
        this.title = title;
        this.coverPath = coverPath;
        this.actor = actor;
        this.downloadData = downloadData;
        this.states = states;
        this.progress = progress;
    }
}
