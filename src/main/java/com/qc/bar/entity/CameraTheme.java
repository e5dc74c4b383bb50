/*
 * A serializable bean for a camera theme: an id, a photo, a name, a description, a begin and end
 * date, and a list of path strings. It has only plain fields with getters and setters. Nothing
 * checks values, so any field may be null and the end date may come before the begin date.
 */
package com.qc.bar.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 *
 * 相机主题：
 *
 * 属性:
 * 	主题ID，主题图片，名称，介绍，起止时间
 */
public class CameraTheme implements Serializable{

    private Long themeId;

    private String themePhoto;

    private String themeName;

    private Date beginDate;

    private Date endDate;

    private String themeDesc;

    private List<String> newCameraPathList;

    /**
     * Leaves every field null, so callers must set values or handle nulls.
     */
    public CameraTheme() {
        super();
    }

    /**
     * The given list and Date objects are stored as references, not copies. Later changes made
     * through the caller's references show up in this theme.
     */
    public CameraTheme(Long themeId, String themePhoto, String themeName,
                       Date beginDate, Date endDate, String themeDesc,
                       List<String> newCameraPathList) {
        super();
        this.themeId = themeId;
        this.themePhoto = themePhoto;
        this.themeName = themeName;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.themeDesc = themeDesc;
        this.newCameraPathList = newCameraPathList;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public String getThemePhoto() {
        return themePhoto;
    }

    public void setThemePhoto(String themePhoto) {
        this.themePhoto = themePhoto;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getThemeDesc() {
        return themeDesc;
    }

    public void setThemeDesc(String themeDesc) {
        this.themeDesc = themeDesc;
    }


    public List<String> getNewCameraPathList() {
        return newCameraPathList;
    }

    /**
     * Stores the caller's list itself, so both sides share one list.
     */
    public void setNewCameraPathList(List<String> newCameraPathList) {
        this.newCameraPathList = newCameraPathList;
    }

}
