/*
 * A serializable bean for a content type. It does not extend BaseContentType. Its ids, level,
 * order, column type, view mode and root id are ints that default to 0, so an unset rootId looks
 * the same as 0. typeSh is a Boolean and may be null. getLogo needs a Context and does not use the
 * stored typeLogo path.
 */
package com.qc.bar.entity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qc.bc.bar.R;

import java.io.Serializable;

public class ContentType implements Serializable {

	/**
	 * A fixed serialization id that keeps stored objects compatible while it is unchanged.
	 */
	private static final long serialVersionUID = 3484053302289115924L;
	//内容类型ID
	private int typeId;
	//内容类型名称
	private String typeName;
	//内容类型描述
	private String typeDesc;
	//内容类型状态（是否启用）
	private Boolean typeSh;
	//内容类型级别
	private int typeLevel;
	//内容类型优先级
	private int typeOrder;
    //logo图片，表示板块
    private String typeLogo;
	//栏目类型
	private int columnType;
	//样式
	private int viewMode;
	//上级类型id
	private int rootId;
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeDesc() {
		return typeDesc;
	}
	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}
	/**
	 * This may return null, so unboxing it straight into a boolean can throw.
	 */
	public Boolean getTypeSh() {
		return typeSh;
	}
	public void setTypeSh(Boolean typeSh) {
		this.typeSh = typeSh;
	}
	public int getTypeLevel() {
		return typeLevel;
	}
	public void setTypeLevel(int typeLevel) {
		this.typeLevel = typeLevel;
	}
	public int getTypeOrder() {
		return typeOrder;
	}
	public void setTypeOrder(int typeOrder) {
		this.typeOrder = typeOrder;
	}
    public String getTypeLogo() {
        return typeLogo;
    }
    public void setTypeLogo(String typeLogo) {
        this.typeLogo = typeLogo;
    }
    // 返回固定的默认logo图片
    public Bitmap getLogo(Context context){
        Resources r = context.getResources();
        return BitmapFactory.decodeResource(r,R.drawable.test_food_websit_default_dzdp);
    }
	public int getColumnType() {
		return columnType;
	}
	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}
	public int getViewMode() {
		return viewMode;
	}
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}
	public int getRootId() {
		return rootId;
	}
	public void setRootId(int rootId) {
		this.rootId = rootId;
	}
}
