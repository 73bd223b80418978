/*
 * Mutable holder for one league organisation's identity, contact details and a set of long
 * counters, with no logic beyond accessors. Counters default to 0 and none is derived from another
 * here, so totalcount is not checked against the other counts. Only the telephone and email
 * getters guard against null.
 */
package com.melvitix.app.model;

public class LeagueOrgDetail {
    private String name; //名称
    private long id; //id
    private int rank;
    private String leader; //负责人
    private String telephone; //电话
    private String email; //邮箱

    private long totalcount;// 总人数
    private long youthcount;// 青年数
    private long yecount;// 青工数
    private long yrcount;// 青推数
    private long account;// 账号数
    private long sccount;
    private long rccount;
    private long kycount;

    private long oacount;// 发起通知数
    private long punishcount;// 待处罚数
    private long leavecount;// 请假数

    /**
     * Counter with no description of its own; like the others it reads 0 until set.
     */
    private long incount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Unlike telephone and email, leader and name are returned as stored and may be null.
     */
    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    /**
     * Returns an empty string instead of null, so callers can display or concatenate it without a
     * null check; an unset field reads the same as an empty one.
     */
    public String getTelephone() {
        return telephone == null ? "" : telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Same null-to-empty rule as getTelephone.
     */
    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getTotalcount() {
        return totalcount;
    }

    /**
     * Plain setter: nothing ties this total to youthcount, yecount or the other counters, and
     * negative values are accepted.
     */
    public void setTotalcount(long totalcount) {
        this.totalcount = totalcount;
    }

    public long getYouthcount() {
        return youthcount;
    }

    public void setYouthcount(long youthcount) {
        this.youthcount = youthcount;
    }

    public long getYecount() {
        return yecount;
    }

    public void setYecount(long yecount) {
        this.yecount = yecount;
    }

    public long getYrcount() {
        return yrcount;
    }

    public void setYrcount(long yrcount) {
        this.yrcount = yrcount;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public long getSccount() {
        return sccount;
    }

    public void setSccount(long sccount) {
        this.sccount = sccount;
    }

    public long getRccount() {
        return rccount;
    }

    public void setRccount(long rccount) {
        this.rccount = rccount;
    }

    public long getKycount() {
        return kycount;
    }

    public void setKycount(long kycount) {
        this.kycount = kycount;
    }

    public long getOacount() {
        return oacount;
    }

    public void setOacount(long oacount) {
        this.oacount = oacount;
    }

    public long getPunishcount() {
        return punishcount;
    }

    public void setPunishcount(long punishcount) {
        this.punishcount = punishcount;
    }

    public long getLeavecount() {
        return leavecount;
    }

    public void setLeavecount(long leavecount) {
        this.leavecount = leavecount;
    }

    public long getIncount() {
        return incount;
    }

    public void setIncount(long incount) {
        this.incount = incount;
    }
}
