/*
 * Holder for one activity item as read from the server: title, picture address, publishing
 * organisation, view count, content and a numeric publish time.
 */
package com.melvitix.app.model;

/**
 * 活动
 */
public class VitalityInfo {
    private long id;
    private String title;
    private String pic; //图片地址
    /**
     * A long here, unlike PersonInfo's birthday, which is kept as text.
     */
    private long publishDate; //发布时间
    private String leagueName; //发布组织
    private long pv; //浏览数
    private String content;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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

    public long getPv() {
        return pv;
    }

    public void setPv(long pv) {
        this.pv = pv;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
