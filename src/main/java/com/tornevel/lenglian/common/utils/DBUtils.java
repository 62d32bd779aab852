/*
 * Helpers on the app's SQLite database, reached through TornevelContext: one writes every row of a
 * named table to the log, and the other empties the search history table.
 */
package com.tornevel.lenglian.common.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tornevel.lenglian.TornevelContext;

public class DBUtils {

    public static void getDBLog(String tableName){
        // A null or empty table name does nothing.
        if(!TextUtils.isEmpty(tableName)){
            TornevelContext cm = TornevelContext.getInstance();

            SQLiteDatabase db = cm.getDbHelper().getReadableDatabase();
            Cursor cur = null;
            try{
                // 表名作为标识符加引号，避免拼接注入
                cur = db.rawQuery("select * from \"" + tableName.replace("\"", "\"\"") + "\"", null);
                StringBuilder sb = new StringBuilder();
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        // The builder is cleared for each row, so each log entry holds one row as
                        // name:value pairs, and SQL NULL values print as "null".
                        sb.setLength(0);
                        for (int i = 0; i < cur.getColumnCount(); i++) {
                            sb.append(cur.getColumnName(i) + ":" + cur.getString(i) + "   ");
                        }
                        LogUtils.e("info", sb.toString());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(cur != null){
                    cur.close();
                }
            }



        }
    }

    public static void clearCourseHistorySearch() {
        TornevelContext cm = TornevelContext.getInstance();
        SQLiteDatabase db = cm.getDbHelper().getReadableDatabase();



        // A null where clause deletes every row of tbl_history_search.
        db.delete("tbl_history_search", null, null);
    }

}
