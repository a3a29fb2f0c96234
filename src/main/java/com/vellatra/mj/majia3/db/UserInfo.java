/*
 * Stores a User profile, including its portrait bitmap, in the user2_info table of the shared
 * database. On write the portrait is compressed to JPEG at quality 100 into a byte array, and on
 * read it is decoded back into a Bitmap. saveData inserts a new row, while updateData rewrites the
 * rows whose m_id equals the user's id. getUser returns a User filled from the last row, or an
 * empty User if the table has no rows.
 */
package com.vellatra.mj.majia3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellatra.mj.majia3.model.User;

import java.io.ByteArrayOutputStream;

public class UserInfo {

    private Context context;
    private static final String TABLE_USER = "user2_info";

    public UserInfo(Context context) {
        this.context = context;
    }

    public void saveData(User user) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues values = new ContentValues();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The portrait must be non-null; it is compressed before any value is put, so a null
        // portrait throws before anything is written. JPEG has no alpha channel, so any
        // transparency is lost.
        user.getPortrait().compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] pic = baos.toByteArray();
        values.put("m_id", user.getId());
        values.put("m_name", user.getName());
        values.put("m_mobile", user.getMobile());
        values.put("m_pic", user.getPic());
        values.put("m_gender", user.getGender());
        values.put("m_province", user.getProvince());
        values.put("m_city", user.getCity());
        // The compressed bytes go into the m_portrait blob column.
        values.put("m_portrait", pic);
        db.insert(TABLE_USER, null, values);
    }

    public void updateData(User user) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues values = new ContentValues();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        user.getPortrait().compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] pic = baos.toByteArray();
        values.put("m_id", user.getId());
        values.put("m_name", user.getName());
        values.put("m_mobile", user.getMobile());
        values.put("m_pic", user.getPic());
        values.put("m_gender", user.getGender());
        values.put("m_province", user.getProvince());
        values.put("m_city", user.getCity());
        values.put("m_portrait", pic);
        // Matches rows on m_id only. If no row has that id, nothing changes and no row is
        // inserted; saveData is the only path that creates one.
        db.update(TABLE_USER, values, "m_id = ?",
                new String[]{user.getId()});
    }

    public User getUser() {
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        Cursor cursor = db.rawQuery("select * from " + TABLE_USER, null);
        return parseCursor(cursor);
    }

    public User parseCursor(Cursor cursor) {
        User user = new User();
        // Rows are read in query order and each one overwrites the fields, so only the last row's
        // values remain.
        while (cursor.moveToNext()) {
            user.setId(cursor.getString(cursor.getColumnIndex("m_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("m_name")));
            user.setMobile(cursor.getString(cursor.getColumnIndex("m_mobile")));
            user.setPic(cursor.getString(cursor.getColumnIndex("m_pic")));
            user.setGender(cursor.getString(cursor.getColumnIndex("m_gender")));
            user.setProvince(cursor.getString(cursor.getColumnIndex("m_province")));
            user.setCity(cursor.getString(cursor.getColumnIndex("m_city")));
            // Each row needs a non-null m_portrait, because pic.length is read straight from the
            // blob.
            byte[] pic = cursor.getBlob(cursor.getColumnIndex("m_portrait"));
            // decodeByteArray returns null when the bytes are not a decodable image, leaving the
            // portrait null.
            user.setPortrait(BitmapFactory.decodeByteArray(pic, 0, pic.length));
        }
        cursor.close();
        return user;
    }

    public void deleteTable() {
        // Removes every row; getUser called afterwards returns an empty User.
        DatabaseHelper.getInstance(context).delete(TABLE_USER, null, null);
    }

    public boolean hasData() {
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE_USER, null);
        // The count query returns a single row, and the result is true only when the count is at
        // least 1.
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
