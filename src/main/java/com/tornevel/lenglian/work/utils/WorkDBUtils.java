/*
 * Stores dictionary entries in the local SQLite table tbl_dictonary, with key_name as display
 * text, value_name as code and type as the group, through the app's database helper.
 * saveDictionary replaces every row of one type with the given list, and getDictionaryList reads a
 * type back, optionally filtered by a substring of key_name.
 */
package com.tornevel.lenglian.work.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.common.model.Dictionary;

import java.util.ArrayList;

public class WorkDBUtils {
    //保存字典表
    public static long saveDictionary(ArrayList<Dictionary> dictionaries, String type) {
        // Deletes every existing row of this type, then inserts the list one row at a time; no
        // transaction is used, so rows written before an exception stay in the table.
        SQLiteDatabase db = TornevelContext.getInstance().getDbHelper()
                .getWritableDatabase();
        // The return value is the delete count when the list is empty, otherwise the row id of the
        // last insert (-1 if that insert failed). It stays -1 if the delete throws. Example: an
        // empty list with three old rows returns 3.
        long row = -1;
        try {
            row = db.delete("tbl_dictonary", " type = ? ", new String[]{type});
            for (int i = 0; i < dictionaries.size(); i++) {
                Dictionary dictionary = dictionaries.get(i);
                ContentValues values = new ContentValues();
                values.put("key_name", dictionary.getKey());
                values.put("value_name", dictionary.getValue());
                values.put("type", type);
                row = db.insert("tbl_dictonary",
                        null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * An empty or null key returns every row of the type. Otherwise key_name must contain key as a
     * substring, with % and _ in key acting as LIKE wildcards. The result is an empty list, never
     * null, when nothing matches or an exception occurs.
     */
    public static ArrayList<Dictionary> getDictionaryList(String key, String type) {
        ArrayList<Dictionary> list = new ArrayList<Dictionary>();
        Dictionary dictionary = null;
        Cursor cursor = null;
        SQLiteDatabase db = TornevelContext.getInstance().dbHelper.getReadableDatabase();
        try {
            String sql = "";
            String[] args;
            if (TextUtils.isEmpty(key)) {
                sql = "select * from tbl_dictonary" + " where type = ?";
                args = new String[]{type};
            } else {
                sql = "select * from tbl_dictonary" + " where type = ? and key_name like ?";
                args = new String[]{type, "%" + key + "%"};
            }
            cursor = db.rawQuery(sql, args);
            if (cursor.getCount() > 0) {
                list = new ArrayList<Dictionary>();
                while (cursor.moveToNext()) {
                    dictionary = new Dictionary();
                    dictionary.setKey(cursor.getString(cursor.getColumnIndex("key_name")));
                    dictionary.setValue(cursor.getString(cursor.getColumnIndex("value_name")));
                    list.add(dictionary);
                    dictionary = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
