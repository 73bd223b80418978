/*
 * Keeps the signed-in user's record in the UserInfo table through ORMLite, treating the table as
 * holding at most one row. save swaps the stored row for a new one, and getUserInfo returns the
 * first row, or null when the table is empty or the query fails. del removes rows by token, and
 * update rewrites the league fields of a token's row with raw SQL.
 */
package com.melvitix.app.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.brinevik.applib.utils.RLog;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.exceptions.LocalSqlException;

import java.sql.SQLException;
import java.util.List;

public class UserDao {

    private Dao<UserInfo,?> userInfoDao = null;

    public UserDao(Context context) {
        try {
            userInfoDao = DatabaseHelper.getHelper(context).getDao(UserInfo.class);
        } catch (SQLException e) {
            RLog.e("UserDao Error:",e);
        }
    }

    /**
     * Deleting every existing row first keeps getUserInfo's first-row read pointing at the user
     * saved last.
     */
    public synchronized void save(UserInfo userInfo){
        try {
            List<UserInfo> userInfoList = userInfoDao.queryForAll();

            if(userInfoList != null && userInfoList.size() > 0)
                userInfoDao.delete(userInfoList);

            userInfoDao.create(userInfo);
        } catch (SQLException e) {
            RLog.e("UserDao save Error:",e);
            throw new LocalSqlException(e);
        }
    }

    public void del(String token) {
        DeleteBuilder<UserInfo, ?> deleteBuilder = userInfoDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("token",token);
            deleteBuilder.delete();
        } catch (SQLException e) {
            RLog.e("UserDao del Error:",e);
            throw new LocalSqlException(e);
        }
    }

    /**
     * Parameters bind in order to league, league_id and token; a failure here is only logged,
     * while save and del rethrow.
     */
    public synchronized void  update(String league,String leagueId,String token){
        try {
            userInfoDao.updateRaw("update user_info set league=?,league_id=?where token=?",league,leagueId,token);
        } catch (SQLException e) {
            RLog.e("UserDao del Error:",e);
        }
    }

    public UserInfo getUserInfo (){
        List<UserInfo> datalist = null;
        try {
            datalist = userInfoDao.queryForAll();

            if(datalist != null && datalist.size() > 0)
                return datalist.get(0);

        } catch (SQLException e) {
            RLog.e("UserDao save Error:",e);
        }
        return null;
    }
}
