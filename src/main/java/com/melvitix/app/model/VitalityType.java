/*
 * One activity category: an int id paired with its display name.
 */
package com.melvitix.app.model;

/**
 * 活动类型
 */
public class VitalityType {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
