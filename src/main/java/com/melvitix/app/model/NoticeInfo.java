/*
 * Serializable holder for a notice, so it can be passed between screens as an Intent or Bundle
 * extra. ReceiveNoticeInfo adds each receiver's reply state on top of these fields.
 */
package com.melvitix.app.model;

import java.io.Serializable;

/**
 * 通知，type 为 0 是普通通知，其他为会议通知
 */
public class NoticeInfo implements Serializable {
    private long id;
    private String title;
    private String content;
    private long publishDate; //发布时间
    private String leagueName; //发布组织
    private String publisher; //发布人
    private long pv; //浏览数
    /**
     * Zero marks a plain notice, and every other value counts as a meeting notice, not just 1.
     * Test against zero rather than against a particular meeting code.
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public long getPv() {
        return pv;
    }

    public void setPv(long pv) {
        this.pv = pv;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
