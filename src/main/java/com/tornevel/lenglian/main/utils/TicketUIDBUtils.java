/*
 * Reads and replaces the per-user rows of the SQLite table tbl_ticket_ui, mapping each row to and
 * from a SysUserPrivs. Both methods get their database from the helper held by the TornevelContext
 * singleton, and the table's who column holds the user id. saveUserPrivs writes a user's whole row
 * set, and getUserPrivs later reads back the rows for one user and one nodeName.
 */
package com.tornevel.lenglian.main.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.user.model.SysUserPrivs;

import java.util.ArrayList;
import java.util.List;

public class TicketUIDBUtils {

	/**
	 * 获取工单状态对应的权限项
	 */
	public static boolean getUserPrivs(String obj, String userId, List<SysUserPrivs> lists) {
		// Returns true when the query runs, even if it finds no rows, and false only when an
		// exception is caught.
		SQLiteDatabase db = TornevelContext.getInstance().dbHelper.getReadableDatabase();
		Cursor cursor=null;
		try {
			cursor = db.rawQuery("select * from tbl_ticket_ui where who = ? and nodeName = ? order by usmeMenuOrder asc ",
					new String[]{String.valueOf(userId), String.valueOf(obj)});
			// With zero rows the caller's list is left untouched, so any earlier contents survive;
			// the list is cleared only when there is something to replace it with.
			if(cursor.getCount()>0) {
				lists.clear();
				while (cursor.moveToNext()) {
					SysUserPrivs privs = new SysUserPrivs();
					privs.setUsmeId(cursor.getString(cursor.getColumnIndex("usmeId")));
					privs.setNodeName(cursor.getString(cursor.getColumnIndex("nodeName")));
					privs.setIconClass(cursor.getString(cursor.getColumnIndex("iconClass")));
					privs.setUsfuLinkPath(cursor.getString(cursor.getColumnIndex("usfuLinkPath")));
					privs.setUsmeMenuOrder(cursor.getString(cursor.getColumnIndex("usmeMenuOrder")));
					privs.setUsmeName(cursor.getString(cursor.getColumnIndex("usmeName")));
					lists.add(privs);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached only after a caught exception, because the try block returns true on every path
		// that has no exception.
		return false;
	}


	/**
	 * 保存用户工单权限项
	 */
	public static long saveUserPrivs(ArrayList<SysUserPrivs> lists, String userId){
		SQLiteDatabase db = TornevelContext.getInstance().getDbHelper().getWritableDatabase();
		// Stays -1 only if the delete itself throws; otherwise it ends as the delete count (null
		// or empty list) or the result of the last insert.
		long statu = -1;
		try {
			// Removes all of the user's old rows first, so the inserts below replace the set
			// rather than add to it.
			statu = db.delete("tbl_ticket_ui", " who = ?", new String[]{userId});
			if (lists != null) {
				for (int i = 0; i < lists.size(); i++) {
					SysUserPrivs privs = lists.get(i);
					ContentValues values = new ContentValues();
					values.put("usmeId", privs.getUsmeId());
					values.put("usmeName", privs.getUsmeName());
					values.put("usfuLinkPath", privs.getUsfuLinkPath());
					values.put("usmeMenuOrder", privs.getUsmeMenuOrder());
					values.put("iconClass", privs.getIconClass());
					values.put("nodeName", privs.getNodeName());
					values.put("who",userId);
					// SQLiteDatabase.insert returns the new row id, or -1 on failure, and each
					// pass overwrites statu, so earlier insert failures are not reported.
					statu = db.insert("tbl_ticket_ui", null, values);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statu;

	}

}
