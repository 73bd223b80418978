/*
 * A notice as seen by a receiving organisation. It adds the reply and receipt state to the fields
 * of NoticeInfo and stays Serializable through its parent.
 */
package com.melvitix.app.model;

/**
 * 收到的通知
 */
public class ReceiveNoticeInfo extends NoticeInfo {
    private int attend; //-1未回复，1已参会，其他不参会
    private boolean receipt; //已回执
    private long receiveLeagueId; //接收的组织

    public int getAttend() {
        return attend;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    public long getReceiveLeagueId() {
        return receiveLeagueId;
    }

    public void setReceiveLeagueId(long receiveLeagueId) {
        this.receiveLeagueId = receiveLeagueId;
    }
}
