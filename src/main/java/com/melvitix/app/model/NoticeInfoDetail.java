/*
 * Extends NoticeInfo with the attendee and absentee lists, each kept as a single string with no
 * parsing or validation here.
 */
package com.melvitix.app.model;

public class NoticeInfoDetail extends NoticeInfo {

    private String attenders;      //出席用户
    private String absentees;          //缺席用户

    public String getAttenders() {
        return attenders;
    }

    public void setAttenders(String attenders) {
        this.attenders = attenders;
    }

    public String getAbsentees() {
        return absentees;
    }

    public void setAbsentees(String absentees) {
        this.absentees = absentees;
    }

}
