/*
 * Opens the app's SQLite database through ORMLite and creates the history table for HistoryModel
 * the first time the database is created. Two generic helpers work through ORMLite's DAO for any
 * mapped class: one inserts an object and the other reads every row sorted by id.
 */
package com.calmelor.dailyearncash.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calmelor.dailyearncash.model.HistoryModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database, over ORMLite: it keeps the reward history.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "dailyearncash.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HistoryModel.class);
        } catch (SQLException e) {
            // A failed table creation is rethrown unchecked, so opening the database fails instead
            // of carrying on without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    // Stores the object as a new row
    public <T> void fillObject(Class<T> clazz, T object) throws SQLException {
        getDao(clazz).create(object);
    }

    // Returns every row, in the order they were stored
    public <T> List<T> getAll(Class<T> clazz) throws SQLException {
        // Sorting needs a column named id on the class, such as HistoryModel's generated id. The
        // query result is copied into a new ArrayList.
        return new ArrayList<T>(getDao(clazz).queryBuilder().orderBy("id", true).query());
    }
}
