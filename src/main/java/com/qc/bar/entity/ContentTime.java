package com.qc.bar.entity;

import java.io.Serializable;

/**
 * 内容的时间（置顶时间、发布时间）
 * The server sends a serialized java.util.Date object; only its "time" (milliseconds) is kept,
 * as a String so callers can Long.parseLong it.
 */
public class ContentTime implements Serializable {

	private static final long serialVersionUID = 4271586233450918627L;
	//毫秒数
	private String time;

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
