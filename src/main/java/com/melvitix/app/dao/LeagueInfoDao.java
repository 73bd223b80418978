/*
 * Stores and reads LeagueInfo rows through an ORMLite Dao taken from the shared DatabaseHelper.
 * saveCollection replaces the whole table, while add appends a single row. Failures in either
 * write or in the read are logged and rethrown as LocalSqlException.
 */
package com.melvitix.app.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.brinevik.applib.utils.RLog;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.exceptions.LocalSqlException;

import java.sql.SQLException;
import java.util.List;

public class LeagueInfoDao {

    private Dao<LeagueInfo,?> leagueInfoDao = null;

    private Context context;

    public LeagueInfoDao(Context context) {
        this.context = context;
        try {
            leagueInfoDao = DatabaseHelper.getHelper(context).getDao(LeagueInfo.class);
        } catch (SQLException e) {
            RLog.e("UserDao Error:",e);
        }
    }

    /**
     * The table is cleared before the inserts, so on success it holds exactly the given list; an
     * empty list leaves it empty.
     */
    public synchronized void saveCollection(List<LeagueInfo> data){
        try {
            DatabaseHelper.getHelper(context).clearTable(LeagueInfo.class);
            for(LeagueInfo leagueInfo : data){
                leagueInfoDao.create(leagueInfo);
            }
        } catch (SQLException e) {
            RLog.e("LeagueInfoDao saveCollection Error:",e);
            throw new LocalSqlException(e);
        }
    }

    /**
     * Appends one row without touching existing ones; synchronized with saveCollection on this
     * instance, so the two writes never interleave here.
     */
    public synchronized void add(LeagueInfo data){
        try {
            leagueInfoDao.create(data);
        } catch (SQLException e) {
            RLog.e("LeagueInfoDao saveCollection Error:",e);
            throw new LocalSqlException(e);
        }
    }

    public List<LeagueInfo> getLeagueInfo(){
        try {
            return leagueInfoDao.queryForAll();
        } catch (SQLException e) {
            RLog.e("LeagueInfoDao saveCollection Error:",e);
            throw new LocalSqlException(e);
        }
    }
}
