/*
 * An abstract serializable base that holds only an integer content type id, which starts at 0.
 */
package com.qc.bar.entity;

import java.io.Serializable;

public abstract class BaseContentType implements Serializable{
    private int contentTypeId;
    public int getContentTypeId() {
        return contentTypeId;
    }
    public void setContentTypeId(int contentTypeId) {
        this.contentTypeId = contentTypeId;
    }
}
