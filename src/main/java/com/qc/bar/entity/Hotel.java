package com.qc.bar.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 酒店
 * Two hotels are equal when they have the same hotelId, so a page loaded again replaces the rows
 * it already holds (HotelListAdapter.append).
 */
public class Hotel implements Serializable {

	private static final long serialVersionUID = -5170863946825307744L;
	//酒店ID
	private Long hotelId;
	//酒店名称
	private String hotelName;
	//logo图片（服务器上的相对路径）
	private String logoPath;
	//地址
	private String hotelAddr;
	//电话
	private String hotelTel;
	//最低价
	private String priceLow;
	//最高价
	private String priceHigh;
	//床位
	private String hotelBed;
	//介绍
	private String hotelDesc;
	//是否有宽带
	private boolean wideband;
	//是否有停车场
	private boolean hotelPark;
	//是否有早餐
	private boolean breakfast;
	//图片（服务器上的相对路径）
	private List<String> picturePathList = new ArrayList<String>();

	public String getHotelName() {
		return hotelName;
	}
	public String getLogoPath() {
		return logoPath;
	}
	public String getHotelAddr() {
		return hotelAddr;
	}
	public String getHotelTel() {
		return hotelTel;
	}
	public String getPriceLow() {
		return priceLow;
	}
	public String getPriceHigh() {
		return priceHigh;
	}
	public String getHotelBed() {
		return hotelBed;
	}
	public String getHotelDesc() {
		return hotelDesc;
	}
	public boolean getWideband() {
		return wideband;
	}
	public boolean getHotelPark() {
		return hotelPark;
	}
	public boolean getBreakfast() {
		return breakfast;
	}
	/**
	 * Never null: a reply that sends "picturePathList":null gets an empty list.
	 */
	public List<String> getPicturePathList() {
		if (picturePathList == null) {
			picturePathList = new ArrayList<String>();
		}
		return picturePathList;
	}
	public void setPicturePathList(List<String> picturePathList) {
		this.picturePathList = picturePathList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Hotel) || hotelId == null) {
			return false;
		}
		return hotelId.equals(((Hotel) o).hotelId);
	}

	@Override
	public int hashCode() {
		return hotelId == null ? System.identityHashCode(this) : hotelId.hashCode();
	}
}
