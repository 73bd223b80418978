/*
 * Plain holder for one person in a meeting's attended or absent list. The note matters only for
 * absentees, where it carries the reason.
 */
package com.melvitix.app.model;

/**
 * 参会或缺席的人员
 */
public class MeetingUserInfo {
    private String leagueName; //组织
    private String name;
    /**
     * Kept as a string, so leading zeros and separators such as a dash survive.
     */
    private String telephone;
    private String note; //缺席原因

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
