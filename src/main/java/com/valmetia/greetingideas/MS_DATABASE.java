/*
 * Keeps the favourites list as a one-column SQLite table of path strings. Each public method gets
 * the database, does a single insert, delete or full read, and closes it again, reusing the
 * obj_sqldb field for the handle. The column is the primary key, so inserting a path that is
 * already present fails and the table stays unchanged.
 */
package com.valmetia.greetingideas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MS_DATABASE extends SQLiteOpenHelper {

    public static final String DB_NAME = "Fav_Outfits.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "Fav";
    public static final String COLUMN_NAME = "BITMAP";
    SQLiteDatabase obj_sqldb;

    /**
     * The name, factory and version arguments are ignored, so the helper always opens DB_NAME at
     * DATABASE_VERSION.
     */
    public MS_DATABASE(Context context, String name, SQLiteDatabase.CursorFactory factory,
                       int version) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_NAME
                + " VARCHAR PRIMARY KEY " + ");";
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every saved favourite is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public void insertRecord(String path) {
        try {
            obj_sqldb = this.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME, path);
            // On failure, for example a duplicate primary key, insert returns -1 rather than
            // throwing, so the logged value is either the new row id or -1.
            long result = obj_sqldb.insert(TABLE_NAME, null, cv);
            Log.e("insert", "" + result);
            obj_sqldb.close();
        } catch (Exception e) {
            obj_sqldb.close();
        }
    }

    public void deleteRecord(String path) {
        try {
            obj_sqldb = this.getReadableDatabase();
            // Returns the number of rows removed: 0 if the path is absent and at most 1, because
            // the column is the primary key.
            long delete = obj_sqldb.delete(TABLE_NAME, COLUMN_NAME + " =?",
                    new String[]{path});
            Log.e("delete", "" + delete);
            obj_sqldb.close();
        } catch (Exception e) {
            obj_sqldb.close();
        }
    }

    /**
     * Returns the stored paths in the order the query gives them, or null rather than an empty
     * list if any step throws.
     */
    public ArrayList<String> getAllRecords() {
        try {
            ArrayList<String> all_records = new ArrayList<String>();

            obj_sqldb = this.getReadableDatabase();
            Cursor cursor = obj_sqldb.query(TABLE_NAME, null, null, null, null,
                    null, null);
            Log.e("SELECT", "" + DatabaseUtils.queryNumEntries(obj_sqldb, TABLE_NAME));
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The cursor starts before the first row, so moveToNext steps onto each row in
                    // turn and column 0, the only column, holds the path.
                    cursor.moveToNext();
                    String path = cursor.getString(0);
                    all_records.add(path);
                }
            }
            cursor.close();
            obj_sqldb.close();

            return all_records;
        } catch (Exception e) {
            return null;
        }
    }

}
