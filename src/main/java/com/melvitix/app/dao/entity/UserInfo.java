/*
 * ORMLite entity for the signed-in user in user_info. It is keyed by the numeric id and holds the
 * login token and the current organisation's id and name as columns. The leagues field has no
 * DatabaseField annotation, so it exists only in memory after parsing.
 */
package com.melvitix.app.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录用户，由登录返回的数据填充，本地只保存一条
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {
    /**
     * Marks id as the table's primary key, so no two rows can share it.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String account; //登录账号
    @DatabaseField(columnName = "token")
    private String token;
    @DatabaseField
    private String name;
    @DatabaseField(columnName = "cell_phone")
    private String cellPhone; //手机号
    @DatabaseField(columnName = "league")
    private String league; //当前所在组织名称
    @DatabaseField(columnName = "league_id")
    private String leagueId; //当前所在组织id
    /**
     * Not persisted: a user read back from the table always has null here, so fill it from the
     * login reply before use.
     */
    private String leagues; //所在的组织，JSON对象 {id:名称}，不保存

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagues() {
        return leagues;
    }

    public void setLeagues(String leagues) {
        this.leagues = leagues;
    }
}
