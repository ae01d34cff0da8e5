/*
 * xUtils table row for one chapter download. Scalar fields map column by column, while the three
 * lists live as JSON in the url, path and errorList columns. Their setters serialize through
 * GsonUtil, and their getters parse the JSON anew on each call, so a returned list is a copy and
 * edits reach the row only through the setter.
 */
package com.cj.mudule_file_download.model;

import com.cj.module_base.util.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * One downloaded cartoon chapter: one file a page, in a folder of its own. The lists (page urls, local
 * paths, failed download ids) are stored as JSON text. status as in StoryFileDao.
 */
@Table(name = "cartoon_file")
public class CartoonFileDao {
    /**
     * Row key assigned by the database; id is a separate text field.
     */
    @Column(name = "no", isId = true, autoGen = true)
    private int no;
    @Column(name = "id")
    private String id;
    @Column(name = "infoId")
    private String infoId;
    @Column(name = "file_name")
    private String fileName;
    @Column(name = "fileType")
    private String fileType;
    @Column(name = "size")
    private double size;
    @Column(name = "createTime")
    private long createTime;
    @Column(name = "imgADdr")
    private String imgADdr;
    @Column(name = "horizontal")
    private String horizontal;
    @Column(name = "chapterOrder")
    private int chapterOrder;
    @Column(name = "cornId")
    private int cornId;
    @Column(name = "customaryInfo")
    private String customaryInfo;
    /**
     * Column and field names differ here: url holds urlJson, path holds pathJson and errorList
     * holds errorJson.
     */
    @Column(name = "url")
    private String urlJson;
    @Column(name = "path")
    private String pathJson;
    @Column(name = "errorList")
    private String errorJson;
    @Column(name = "sizeStr")
    private String sizeStr;
    @Column(name = "speed")
    private String speed;
    @Column(name = "status")
    private int status;
    @Column(name = "progress")
    private int progress;
    @Column(name = "seq")
    private int seq;
    @Column(name = "type")
    private int type;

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getImgADdr() {
        return imgADdr;
    }

    public void setImgADdr(String imgADdr) {
        this.imgADdr = imgADdr;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public int getChapterOrder() {
        return chapterOrder;
    }

    public void setChapterOrder(int chapterOrder) {
        this.chapterOrder = chapterOrder;
    }

    public int getCornId() {
        return cornId;
    }

    public void setCornId(int cornId) {
        this.cornId = cornId;
    }

    public String getCustomaryInfo() {
        return customaryInfo;
    }

    public void setCustomaryInfo(String customaryInfo) {
        this.customaryInfo = customaryInfo;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same result as getUrlList, since both parse urlJson.
     */
    public List<String> getUrl() {
        return getUrlList();
    }

    public void setUrl(List<String> url) {
        // Replaces the whole stored list; there is no per-item update.
        urlJson = GsonUtil.beanToJson(url);
    }

    public List<String> getUrlList() {
        // An unset column, or the JSON text null, gives an empty list rather than null.
        return toList(urlJson);
    }

    public List<String> getPath() {
        return getPathList();
    }

    public void setPath(List<String> path) {
        pathJson = GsonUtil.beanToJson(path);
    }

    public List<String> getPathList() {
        return toList(pathJson);
    }

    /**
     * Delegates to getErrorListString, so it too can return null.
     */
    public List<String> getErrorList() {
        return getErrorListString();
    }

    public void setErrorList(List<String> errorList) {
        errorJson = GsonUtil.beanToJson(errorList);
    }

    /**
     * The ids of the page downloads that failed, or null before any list was set.
     */
    public List<String> getErrorListString() {
        // Unlike the url and path getters, an unset value stays null here rather than becoming an
        // empty list, so callers must check for null.
        return errorJson == null ? null : toList(errorJson);
    }

    /**
     * Gson returns null for the text null, so both a missing column and a stored null end as a new
     * empty list; malformed JSON makes Gson throw.
     */
    private static List<String> toList(String json) {
        List<String> list = json == null ? null : new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
