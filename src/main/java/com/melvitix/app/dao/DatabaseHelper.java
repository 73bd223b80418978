/*
 * Keeps a single SQLite open helper shared through getHelper. On the database's first open,
 * onCreate builds the user and organisation tables from their ORMLite annotations; a creation
 * error is logged and rethrown as LocalSqlException. clearTable deletes every row of a given
 * entity's table but keeps the table itself.
 */
package com.melvitix.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brinevik.applib.utils.RLog;
import com.melvitix.app.dao.entity.LeagueInfo;
import com.melvitix.app.dao.entity.UserInfo;
import com.melvitix.app.exceptions.LocalSqlException;

import java.sql.SQLException;

/**
 * 本地数据库，所有Dao共用一个实例
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "melvitix.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so two threads cannot each build a helper. Only the application context
     * reaches the constructor, and later calls ignore their context argument and return the first
     * instance.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, LeagueInfo.class);
        } catch (SQLException e) {
            RLog.e("DatabaseHelper onCreate Error:", e);
            throw new LocalSqlException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 只有第一版，无需升级
    }

    /**
     * 清空表中的数据
     */
    public void clearTable(Class<?> clazz) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), clazz);
    }
}
