/*
 * List entry for an organisation. It carries an id, a name, whether it has lower-level
 * organisations, and the initial-letter fields that ILeagueOrg requires for sorting.
 */
package com.melvitix.app.model;

/**
 * 团组织列表项
 */
public class LeagueOrg implements ILeagueOrg {
    private String orgId;
    private String orgName;
    private boolean leaf; //没有下级组织
    /**
     * The server data does not supply these two; they are set when the list is sorted.
     * firstSortName is true only on the first entry that shares a given sortLetters value.
     */
    private String sortLetters; //首字母
    private boolean firstSortName; //同首字母的第一项

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    @Override
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isFirstSortName() {
        return firstSortName;
    }

    public void setFirstSortName(boolean firstSortName) {
        this.firstSortName = firstSortName;
    }
}
