/*
 * Opens the app's SQLite database at schema version 4 and creates two tables: user_info for loan
 * contact details and user2_info for user profiles with a portrait blob. One helper and one
 * SQLiteDatabase are cached in static fields and handed out through getInstance and getRead. Both
 * accessors share the same mDb field. Whichever runs first decides whether it comes from
 * getWritableDatabase or getReadableDatabase, and every later call to either one returns that same
 * object.
 */
package com.vellatra.mj.majia3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase mDb;
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "QaYi_LOAN1";
    private static final String TABLE_USER = "user_info";
    private static final String TABLE_INFORMATION = "information_info";
    private static final String TABLE_USER2 = "user2_info";

    private static DatabaseHelper mHelper = null;

    /**
     * Uses the fixed name and version; bumping DB_VERSION is what makes SQLiteOpenHelper run
     * onUpgrade on existing installs.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lets a caller choose the name, factory and version; an instance built this way is separate
     * from the cached helper in mHelper.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static SQLiteDatabase getInstance(Context context) {
        // Only the first call opens the database, through the cached helper; later calls ignore
        // their context and return the stored mDb.
        if (mDb == null) {
            mDb = getHelper(context).getWritableDatabase();
        }
        return mDb;
    }

    public static SQLiteDatabase getRead(Context context) {
        if (mDb == null) {
            mDb = getHelper(context).getReadableDatabase();
        }
        return mDb;
    }


    public static DatabaseHelper getHelper(Context context) {
        // The helper is built with the first context passed in, and later contexts are ignored.
        if (mHelper == null) {
            mHelper = new DatabaseHelper(context);
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // These columns match the keys User2Info writes; m_mobile has integer affinity, so digit
        // strings are stored as numbers.
        db.execSQL("create table " + TABLE_USER + "(" +
                "m_name TEXT," +
                "m_mobile integer," +
                "m_address varchar(30)," +
                "m_city TEXT," +
                "m_card TEXT," +
                "m_lat TEXT," +
                "m_lng TEXT" +
                ");");

        db.execSQL("create table " + TABLE_USER2 + "(" +
                "m_id varchar(20)," +
                "m_name varchar(20)," +
                "m_mobile varchar(20)," +
                "m_pic varchar(500)," +
                "m_gender varchar(20)," +
                "m_province varchar(20)," +
                "m_city varchar(20)," +
                "m_portrait blob);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any upgrade only user2_info is created here; user_info and its rows are left as they
        // were.
        if (newVersion > oldVersion) {
            db.execSQL("create table " + TABLE_USER2 + "(" +
                    "m_id varchar(20)," +
                    "m_name varchar(20)," +
                    "m_mobile varchar(20)," +
                    "m_pic varchar(500)," +
                    "m_gender varchar(20)," +
                    "m_province varchar(20)," +
                    "m_city varchar(20)," +
                    "m_portrait blob" +
                    ");");
        }
    }
}
