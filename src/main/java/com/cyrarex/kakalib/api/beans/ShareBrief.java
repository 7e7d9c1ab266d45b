/*
 * Serializable holder for a share record's id, time and type, all kept as plain strings with no
 * parsing or validation; the getters return exactly what the setters last stored, or null if never
 * set.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/**
 * share model
 * 
 */
public class ShareBrief implements Serializable {

    private static final long serialVersionUID = 3456231553793196546L;
    
    private String shareId;
    private String gmtTime;
    private String type;
    
    public String getShareId() {
        return shareId;
    }
    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
    public String getGmtTime() {
        return gmtTime;
    }
    public void setGmtTime(String gmtTime) {
        this.gmtTime = gmtTime;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

}
