/*
 * Stores and reads ILoan contact details in the user_info table through the shared database from
 * DatabaseHelper. saveData inserts a new row on each call, and getUser returns one ILoan built
 * from the rows. hasData counts the rows and deleteTable removes all of them, so calling
 * deleteTable before saveData keeps at most one row.
 */
package com.vellatra.mj.majia3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellatra.mj.majia3.model.ILoan;

public class User2Info {

    private Context context;
    private static final String TABLE_USER = "user_info";

    public User2Info(Context context) {
        this.context = context;
    }

    public void saveData(ILoan user) {
        // Writes go through getInstance, and reads go through getRead, which return the same
        // cached database object.
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("m_address", user.getAddress());
        values.put("m_name", user.getName());
        values.put("m_mobile", user.getMobile());
        values.put("m_city", user.getCity());
        values.put("m_card", user.getUserCard());
        values.put("m_lat", user.getLat());
        values.put("m_lng", user.getLng());
        // insert returns -1 on failure, and that result is discarded here, so a failed write
        // passes silently.
        db.insert(TABLE_USER, null, values);
    }

    public ILoan getUser() {
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        Cursor cursor = db.rawQuery("select * from " + TABLE_USER, null);
        // parseCursor also closes the cursor, so nothing is left open here.
        return parseCursor(cursor);
    }

    private ILoan parseCursor(Cursor cursor) {
        ILoan user = new ILoan();
        // Each row overwrites all fields, so with several rows the last one read wins; with zero
        // rows the fresh ILoan keeps its default values.
        while (cursor.moveToNext()) {
            user.setName(cursor.getString(cursor.getColumnIndex("m_name")));
            // Because m_mobile has integer affinity, a stored value such as "0123" is read back as
            // "123".
            user.setMobile(cursor.getString(cursor.getColumnIndex("m_mobile")));
            user.setAddress(cursor.getString(cursor.getColumnIndex("m_address")));
            user.setCity(cursor.getString(cursor.getColumnIndex("m_city")));
            user.setUserCard(cursor.getString(cursor.getColumnIndex("m_card")));
            user.setLat(cursor.getString(cursor.getColumnIndex("m_lat")));
            user.setLng(cursor.getString(cursor.getColumnIndex("m_lng")));
        }
        cursor.close();
        return user;
    }

    public void deleteTable() {
        DatabaseHelper.getInstance(context).delete(TABLE_USER, null, null);
    }

    public boolean hasData() {
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE_USER, null);
        // A count query always yields one row; the result is true only when that count is at least
        // 1.
        if (cursor.moveToFirst()) {
            int number = cursor.getInt(0);
            if (number > 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }
}
