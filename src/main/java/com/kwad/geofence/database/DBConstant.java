/*
 * Holds the SQL schema text for the geofence table. The column-name constants are shared by
 * DBAdapter's queries, and the CREATE and DROP statements are run by DBHelper. Each type fragment
 * starts with a space so it can follow a column name directly.
 */
package com.kwad.geofence.database;

import android.provider.BaseColumns;

/**
 * 
 * 数据库基础信息类
 *
 */
public class DBConstant {
    // 基本数据类型
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String DATE_TYPE = " DATE";
    private static final String BOOL_TYPE = " BOOL";
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String COMMA_SEP = ",";
    private static final String PRIMARY_KEY = " PRIMARY KEY";

    /**
     * geofence 表信息
     * 
     */
    public static abstract class GeofenceTable implements BaseColumns {
        public static final String TABLE_NAME = "geofences";
        public static final String COL_GEOFENCE_ID = "geofence_id";
        public static final String COL_NAME = "name";
        public static final String COL_LATITUDE = "latitude";
        public static final String COL_LONGITUDE = "longitude";
        /**
         * The CREATE statement and every query both use this constant, so changing it renames the
         * column everywhere at once. A database that was already created keeps the old name.
         */
        public static final String COL_RADIUS = "raidus";
        public static final String COL_EXPIRATION_DURATION = "expiration_duration";
        public static final String COL_TRANSITION_TYPE = "transition_type";

        /**
         * Expands to "CREATE TABLE geofences(_id INTEGER PRIMARY KEY,geofence_id TEXT,name
         * TEXT,...,transition_type INTEGER)", because BaseColumns._ID is "_id".
         */
        public static final String SQL_CREATE_GEOFENCES = "CREATE TABLE " + 
                TABLE_NAME + "(" + _ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                COL_GEOFENCE_ID + TEXT_TYPE + COMMA_SEP + 
                COL_NAME + TEXT_TYPE + COMMA_SEP +
                COL_LATITUDE + DOUBLE_TYPE + COMMA_SEP +
                COL_LONGITUDE + DOUBLE_TYPE + COMMA_SEP +
                COL_RADIUS + DOUBLE_TYPE + COMMA_SEP +
                COL_EXPIRATION_DURATION + INTEGER_TYPE + COMMA_SEP +
                COL_TRANSITION_TYPE + INTEGER_TYPE +")";

        /**
         * IF EXISTS lets this run without error when the table is absent.
         */
        public static final String SQL_DELETE_GEOFENCES = 
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
