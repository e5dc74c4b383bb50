/*
 * A serializable bean for one content item: title, body, title photo, flags for pinned, audited
 * and published with their times, a view mode, a type, a read count, an author, a source and a
 * description. Every field uses a wrapper or object type, so each one starts as null. Code that
 * unboxes a getter result straight into a primitive, such as using getContentZd() in an if or
 * adding to getReadTimes(), throws NullPointerException when the field was never set. Nothing
 * checks values or how fields relate to each other.
 */
package com.qc.bar.entity;

import java.io.Serializable;

public class Content implements Serializable{
    /**
     * A fixed id keeps serialized Content readable across changes to the class while the value
     * stays the same.
     */
    private static final long serialVersionUID = -6917335851455635743L;
    //内容ID
	private Long contentId;
	//内容标题
	private String contentTitle;
	//标题图片
	private String titlePhotopath;
	//标题图片类型
	private Boolean titlePhotoType;
	//内容正文
	private String contentMain;
	//是否置顶
	private Boolean contentZd;
	//置顶时间
	private ContentTime contentZdtime;
	//是否审核
	private Boolean contentAudit;
	//是否发布
	private Boolean contentFb;
	//发布时间
	private ContentTime contentFbtime;
	//智能切换图片路径
	private String switchPath;
	//内容自带的样式属性(显示方式或者交互显示方式)
	private Long viewMode;
	//内容的type
	private Long contentType;
	//内容阅读次数
	private Long readTimes;
	//作者
	private String author;
	//来源
	private String source;

    private String contentDesc;
	public Long getContentId() {
		return contentId;
	}
	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	public String getTitlePhotopath() {
		return titlePhotopath;
	}
	public void setTitlePhotopath(String titlePhotopath) {
		this.titlePhotopath = titlePhotopath;
	}
	public Boolean getTitlePhotoType() {
		return titlePhotoType;
	}
	public void setTitlePhotoType(Boolean titlePhotoType) {
		this.titlePhotoType = titlePhotoType;
	}
	public String getContentMain() {
		return contentMain;
	}
	public void setContentMain(String contentMain) {
		this.contentMain = contentMain;
	}
	public Boolean getContentZd() {
		return contentZd;
	}
	public void setContentZd(Boolean contentZd) {
		this.contentZd = contentZd;
	}
	public ContentTime getContentZdtime() {
		return contentZdtime;
	}
	public void setContentZdtime(ContentTime contentZdtime) {
		this.contentZdtime = contentZdtime;
	}
	public Boolean getContentAudit() {
		return contentAudit;
	}
	public void setContentAudit(Boolean contentAudit) {
		this.contentAudit = contentAudit;
	}
	public Boolean getContentFb() {
		return contentFb;
	}
	public void setContentFb(Boolean contentFb) {
		this.contentFb = contentFb;
	}
	public ContentTime getContentFbtime() {
		return contentFbtime;
	}
	public void setContentFbtime(ContentTime contentFbtime) {
		this.contentFbtime = contentFbtime;
	}
	public String getSwitchPath() {
		return switchPath;
	}
	public void setSwitchPath(String switchPath) {
		this.switchPath = switchPath;
	}
	/**
	 * viewMode is a Long here, a String in Column and an int in ContentType, so comparing them
	 * needs conversion.
	 */
	public Long getViewMode() {
		return viewMode;
	}
	public void setViewMode(Long viewMode) {
		this.viewMode = viewMode;
	}
	public Long getContentType() {
		return contentType;
	}
	public void setContentType(Long contentType) {
		this.contentType = contentType;
	}
    /**
     * Read count as a nullable Long; add to it only after checking for null.
     */
    public Long getReadTimes() {
        return readTimes;
    }
    public void setReadTimes(Long readTimes) {
        this.readTimes = readTimes;
    }
    public String getContentDesc() {
        return contentDesc;
    }
    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }
	/**
	 * A static accessor that returns the fixed serialization id.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
