package com.cj.webapp_Start.plugin.bean;

/**
 * How many chapters of a title are downloaded, and the title.
 */
public class ListItemData {
    private int size;
    private String title;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
