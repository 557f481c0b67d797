/*
 * Opens geofences.db and builds its table. onCreate runs the CREATE statement when the file is
 * first made. onUpgrade drops and recreates the table whenever DATABASE_VERSION rises, discarding
 * all stored geofences.
 */
package com.kwad.geofence.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kwad.geofence.database.DBConstant.GeofenceTable;

/**
 *
 * 创建数据库的类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
// If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "geofences.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create geofence table
        db.execSQL(GeofenceTable.SQL_CREATE_GEOFENCES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped first, because CREATE TABLE would fail while it still exists.
        db.execSQL(GeofenceTable.SQL_DELETE_GEOFENCES);
        db.execSQL(GeofenceTable.SQL_CREATE_GEOFENCES);
    }
}
