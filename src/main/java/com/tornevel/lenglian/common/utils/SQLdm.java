/*
 * Opens one shared SQLite database holding the region table and fills the table once from the raw
 * resource. openDatabase hands out the cached static connection while it is open. Otherwise it
 * reopens the file and, if sqlite_master shows that the table is missing, runs importRegions in a
 * transaction. A failed import leaves no table behind, so the next open tries the import again.
 */
package com.tornevel.lenglian.common.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tornevel.lenglian.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 描述：行政区划数据库（表 region_20201211），首次使用时由 res/raw/region_20201211 导入
 */
public class SQLdm {

    private static final String DB_NAME = "region.db";

    /**
     * Static, so every SQLdm instance shares one connection; it is replaced only after it has been
     * closed.
     */
    private static SQLiteDatabase database;

    public SQLiteDatabase openDatabase(Context context) {
        // The class lock makes concurrent first calls open the database and import the data only
        // once.
        synchronized (SQLdm.class) {
            if (database != null && database.isOpen()) {
                return database;
            }
            File file = context.getDatabasePath(DB_NAME);
            // The databases folder may not exist yet, and openOrCreateDatabase does not create
            // parent folders.
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (DatabaseUtils.longForQuery(database, "select count(*) from sqlite_master where type='table' and name=?",
                    new String[]{"region_20201211"}) == 0) {
                importRegions(context, database);
            }
            return database;
        }
    }

    /**
     * 导入区划数据，每行：id,stepcode,stepname,parentstepcode,paixu
     */
    private static void importRegions(Context context, SQLiteDatabase db) {
        // Table creation and inserts share one transaction: if anything throws, endTransaction
        // runs without the success mark and everything is rolled back, including the new table.
        db.beginTransaction();
        try {
            db.execSQL("create table region_20201211 (id text, stepcode text, stepname text, parentstepcode text, paixu text)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.region_20201211), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that do not split into exactly five comma-separated fields are skipped
                // without notice; split drops trailing empty strings, so a line with an empty last
                // field gives four fields and is skipped.
                String[] fields = line.trim().split(",");
                if (fields.length == 5) {
                    db.execSQL("insert into region_20201211 (id, stepcode, stepname, parentstepcode, paixu) values (?, ?, ?, ?, ?)", fields);
                }
            }
            reader.close();
            // Reached only if every line was read without error, and it is what lets
            // endTransaction commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
