/*
 * xUtils table row mapping each field to the column of the same name; one row holds both images of
 * an item, linked by infoId, and type tells which kind of item it belongs to.
 */
package com.cj.mudule_file_download.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A downloaded cover image of a story (type 0) or cartoon (type 1): the vertical one in coverPath,
 * the horizontal one in horizontal.
 */
@Table(name = "cover")
public class CoverDao {
    @Column(name = "no", isId = true, autoGen = true)
    private int no;
    @Column(name = "infoId")
    private String infoId;
    @Column(name = "type")
    private int type;
    @Column(name = "coverPath")
    private String coverPath;
    @Column(name = "horizontal")
    private String horizontal;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }
}
