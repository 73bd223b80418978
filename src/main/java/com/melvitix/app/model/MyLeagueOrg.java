/*
 * Holds a map of league entries, a total and a leaf flag, parsed from JSON by
 * ChildrenLeagueOrgActivity.
 */
package com.melvitix.app.model;

import java.util.HashMap;
import java.util.Map;

public class MyLeagueOrg {
    private Map<String, String> leagues = new HashMap<>();
    /**
     * Boxed, so it stays null when never set, unlike isLeaf which defaults to false.
     */
    private Long total;
    private boolean isLeaf;

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public boolean isLeaf() {
        return isLeaf;
    }


    public void setLeagues(Map<String, String> leagues) {
        this.leagues = leagues;
    }

    public Map<String, String> getLeagues() {
        return leagues;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getTotal() {
        return total;
    }
}
