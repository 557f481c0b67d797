/*
 * Stores geofences in a SQLite table and reads them back through one shared adapter. getInstance
 * builds a single DBAdapter around a DBHelper. open must run before any insert, delete or query,
 * because those use mDatabase, which stays null until open assigns it. close releases both the
 * database and the helper. insertGeofence turns a SimpleGeofence into one row, getAllFences turns
 * every row back into a SimpleGeofence, and getAllFenceIds reads only the geofence id column.
 */
package com.kwad.geofence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kwad.geofence.database.DBConstant.GeofenceTable;
import com.kwad.geofence.model.SimpleGeofence;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 数据库接口类
 * 
 */
public class DBAdapter {

    private DBHelper mHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Created by the first getInstance call; later calls return it and ignore the context they are
     * given.
     */
    private static DBAdapter mInstance;

    public static DBAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBAdapter(context);
        }
        return mInstance;
    }

    private DBAdapter(Context context) {
        mHelper = new DBHelper(context);
    }

    /**
     * open db
     */
    public void open() {
        // The first call on a fresh install makes DBHelper.onCreate build the geofences table
        // before the handle is returned.
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * close
     */
    public void close() {
        // The database handle is closed first, then the helper that opened it; after this, open
        // must run again before any other call.
        mDatabase.close();
        mHelper.close();
    }

    /**
     *
     * insert geofence
     *
     * @param fence
     *            object
     * @return if sucess return >0 otherwise -1
     */
    public long insertGeofence(SimpleGeofence fence) {
        ContentValues cv = new ContentValues();
        cv.put(GeofenceTable.COL_GEOFENCE_ID, fence.getId());
        cv.put(GeofenceTable.COL_NAME, fence.getId());
        cv.put(GeofenceTable.COL_LATITUDE, fence.getLatitude());
        cv.put(GeofenceTable.COL_LONGITUDE, fence.getLongitude());
        cv.put(GeofenceTable.COL_RADIUS, fence.getRadius());
        cv.put(GeofenceTable.COL_EXPIRATION_DURATION, fence.getExpirationDuration());
        cv.put(GeofenceTable.COL_TRANSITION_TYPE, fence.getTransitionType());
        return mDatabase.insert(GeofenceTable.TABLE_NAME, null, cv);
    }

    /**
     *
     * delete all geofences return geofences deleted count
     *
     */
    public int deleteAllFences() {
        // A null where clause matches every row, so the table is emptied but keeps its schema.
        return mDatabase.delete(GeofenceTable.TABLE_NAME, null, null);
    }

    /**
     *
     * get all table geofence object
     *
     * @return list
     */
    public List<SimpleGeofence> getAllFences() {
        // query data from table
        String[] projection = { GeofenceTable.COL_GEOFENCE_ID, GeofenceTable.COL_NAME,
                GeofenceTable.COL_LATITUDE, GeofenceTable.COL_LONGITUDE, GeofenceTable.COL_RADIUS,
                GeofenceTable.COL_EXPIRATION_DURATION, GeofenceTable.COL_TRANSITION_TYPE };
        // With no selection, grouping or ordering, every row comes back in whatever order SQLite
        // yields it.
        Cursor cursor = mDatabase.query(GeofenceTable.TABLE_NAME, projection, null, null, null,
                null, null);

        List<SimpleGeofence> listGeofences = new ArrayList<SimpleGeofence>();
        // The cursor starts before the first row, so an empty table skips the loop and returns an
        // empty list.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor
                    .getColumnIndex(GeofenceTable.COL_GEOFENCE_ID));
            String name = cursor
                    .getString(cursor.getColumnIndex(GeofenceTable.COL_NAME));
            double latitude = cursor.getDouble(cursor
                    .getColumnIndex(GeofenceTable.COL_LATITUDE));
            double longitude = cursor.getDouble(cursor
                    .getColumnIndex(GeofenceTable.COL_LONGITUDE));
            float radius = cursor.getFloat(cursor
                    .getColumnIndex(GeofenceTable.COL_RADIUS));
            long expriationDuration = cursor.getLong(cursor
                    .getColumnIndex(GeofenceTable.COL_EXPIRATION_DURATION));
            int transitionType = cursor.getInt(cursor
                    .getColumnIndex(GeofenceTable.COL_TRANSITION_TYPE));

            SimpleGeofence simpleGeofence = new SimpleGeofence(id, name, latitude, longitude,
                    radius, expriationDuration, transitionType);
            listGeofences.add(simpleGeofence);
        }
        // Closing the cursor frees its row window; the list already holds every row read.
        cursor.close();
        return listGeofences;
    }

    /**
     * get all geofence ids
     */
    public List<String> getAllFenceIds() {
        // query data from table
        String[] projection = { GeofenceTable.COL_GEOFENCE_ID};
        Cursor cursor = mDatabase.query(GeofenceTable.TABLE_NAME, projection, null, null, null,
                null, null);

        List<String> ids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(GeofenceTable.COL_GEOFENCE_ID));
            ids.add(id);
        }
        cursor.close();
        return ids;
    }
}
