/*
 * Holds a user's league id, position and two notice counters. leaguePosition starts as an empty
 * string rather than null and the counters start at 0, though setLeaguePosition can still store
 * null.
 */
package com.melvitix.app.model;

public class UserAccount {
    private long leagueId;
    private String leaguePosition = "";
    private long publishNoticeCount = 0;
    private long receiveNoticeCount = 0;

    /**
     * Returns 0 when the id was never set, as there is no other default.
     */
    public long getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeaguePosition() {
        return leaguePosition;
    }

    public void setLeaguePosition(String leaguePosition) {
        this.leaguePosition = leaguePosition;
    }

    public long getPublishNoticeCount() {
        return publishNoticeCount;
    }

    public void setPublishNoticeCount(long publishNoticeCount) {
        this.publishNoticeCount = publishNoticeCount;
    }

    public long getReceiveNoticeCount() {
        return receiveNoticeCount;
    }

    public void setReceiveNoticeCount(long receiveNoticeCount) {
        this.receiveNoticeCount = receiveNoticeCount;
    }
}
