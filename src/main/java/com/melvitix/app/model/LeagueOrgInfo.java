/*
 * Organisation returned by a lookup on an organisation code, holding its numeric id and display
 * name.
 */
package com.melvitix.app.model;

/**
 * 按组织码查到的组织
 */
public class LeagueOrgInfo {
    private long id;
    private String name; //名称

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
