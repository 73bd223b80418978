/*
 * Selectable list entry for an organisation that can receive a notice. It holds a check state, a
 * numeric rank, and the initial-letter fields that ILeagueOrg requires for sorting.
 */
package com.melvitix.app.model;

/**
 * 接收通知的组织
 */
public class ReceiveLeagueOrg implements ILeagueOrg {
    private long id;
    private String leagueName;
    private int rank; //组织级别
    /**
     * The selection lives on the item itself, so it stays with the entry when the list is
     * resorted.
     */
    private boolean checked;
    /**
     * Defaults to true, so an entry offers to open its lower level until some code clears the
     * flag.
     */
    private boolean showArrow = true; //显示进入下级的箭头
    private String sortLetters; //首字母
    private boolean firstSortName; //同首字母的第一项

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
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
