/*
 * Maps one row of the xUtils table story_sound_file, a smaller record than story_file that keeps
 * only ids, chapter order and customaryInfo. Its key no is generated by the database on insert,
 * and id and infoId are plain columns with no uniqueness set here.
 */
package com.cj.mudule_file_download.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One downloaded story-sound chapter.
 */
@Table(name = "story_sound_file")
public class StorySoundFileDao {
    @Column(name = "no", isId = true, autoGen = true)
    private int no;
    @Column(name = "id")
    private String id;
    @Column(name = "infoId")
    private String infoId;
    /**
     * Stored exactly as given; this class enforces no ordering or range on it.
     */
    @Column(name = "chapterOrder")
    private int chapterOrder;
    @Column(name = "customaryInfo")
    private String customaryInfo;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public int getChapterOrder() {
        return chapterOrder;
    }

    public void setChapterOrder(int chapterOrder) {
        this.chapterOrder = chapterOrder;
    }

    public String getCustomaryInfo() {
        return customaryInfo;
    }

    public void setCustomaryInfo(String customaryInfo) {
        this.customaryInfo = customaryInfo;
    }
}
