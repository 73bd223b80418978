/*
 * ORMLite entity that maps one of the signed-in user's organisations to a row of league_info,
 * storing its id and name as strings.
 */
package com.melvitix.app.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户所在的组织
 */
@DatabaseTable(tableName = "league_info")
public class LeagueInfo {
    /**
     * Column names are set explicitly, so renaming these fields leaves the table schema unchanged.
     */
    @DatabaseField(columnName = "league_id")
    private String leagueId;
    @DatabaseField(columnName = "league_name")
    private String leagueName;

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }
}
