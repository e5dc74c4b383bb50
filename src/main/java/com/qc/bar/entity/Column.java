/*
 * A serializable bean for a column. Its fields are Strings except the boolean typeSh. It also
 * holds two groups of string code constants, MODEL_ codes "1" to "8" and TYPE_ codes "1" to "3",
 * plus the key name "column". The class does not use these constants itself. Numeric-looking
 * values such as typeOrder and typeLevel are kept as Strings, so comparing them as text sorts "10"
 * before "9" unless the caller parses them first.
 */
package com.qc.bar.entity;

import java.io.Serializable;

public class Column implements Serializable {
    public static final String MODEL_FONT = "1";
    public static final String MODEL_PHOTO_FONT = "2";
    public static final String MODEL_CHANGE = "3";
    public static final String MODEL_GRID = "4";
    public static final String MODEL_TAKE_PHOTO = "5";
    public static final String MODEL_MENU = "6";
    public static final String MODEL_MAP = "7";
    public static final String MODEL_LEAVE_MESSAGE = "8";

    public static final String TYPE_MENU = "1";
    public static final String TYPE_CONTENT = "2";
    public static final String TYPE_HOTEL = "3";
    // 栏目对象名称
    public static final String COLMUN_OBJ_NAME = "column";


    /**
     * A fixed id keeps objects serialized earlier readable after the class changes, as long as
     * this value stays the same.
     */
    private static final long serialVersionUID = 7127354533621709028L;
    /**
     * typeId is a String here, while ContentType keeps its id as an int.
     */
    private String typeId;
    private String typeName;
    //栏目样式
    private String viewMode;
    //父类ID
    private String rootId;
    //icon路径
    private String typeLogo;
    //排序
    private String typeOrder;
    //栏目描述
    private String typeDesc;
    private String typeLevel;
    /**
     * A primitive boolean, so it is false until set and cannot tell "unset" apart from false.
     */
    private boolean typeSh;
    /**
     * The TYPE_ constants above are Strings in the same form as this field.
     */
    private String columnType;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeOrder() {
        return typeOrder;
    }

    public void setTypeOrder(String typeOrder) {
        this.typeOrder = typeOrder;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getTypeLogo() {
        return typeLogo;
    }

    public void setTypeLogo(String typeLogo) {
        this.typeLogo = typeLogo;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getTypeLevel() {
        return typeLevel;
    }

    public void setTypeLevel(String typeLevel) {
        this.typeLevel = typeLevel;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public boolean isTypeSh() {
        return typeSh;
    }

    public void setTypeSh(boolean typeSh) {
        this.typeSh = typeSh;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }
}
