package com.tornevel.lenglian.user.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.user.model.NoticeNew;
import com.tornevel.lenglian.user.model.User;
import com.tornevel.lenglian.user.notice.NoticeUnreadCountManager;

/**
 * 描述：本地推送消息表 tbl_notice_new（state：0 未读，1 已读；who：用户名）
 */
public class NoticeDBUtils {

    public static final String STATE_UNREAD = "0";
    public static final String STATE_READ = "1";

    /**
     * 按推送 id 取消息
     * @param notificationId 推送 id
     * @param setRead 是否同时标为已读
     */
    public static NoticeNew getNoticeNewFromNotificationId(String notificationId, boolean setRead) {
        SQLiteDatabase db = TornevelContext.getInstance().getDbHelper().getWritableDatabase();
        NoticeNew notice = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tbl_notice_new where notification_id = ?", new String[]{notificationId});
            if (cursor.moveToFirst()) {
                notice = new NoticeNew();
                notice.setNotificationId(cursor.getString(cursor.getColumnIndex("notification_id")));
                notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notice.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                notice.setType(cursor.getString(cursor.getColumnIndex("type")));
                notice.setState(cursor.getString(cursor.getColumnIndex("state")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (notice != null && setRead && !STATE_READ.equals(notice.getState())) {
            ContentValues values = new ContentValues();
            values.put("state", STATE_READ);
            db.update("tbl_notice_new", values, "notification_id = ?", new String[]{notificationId});
            notice.setState(STATE_READ);
            initNoticeCount(TornevelContext.getInstance().getCurrentUser());
        }
        return notice;
    }

    /**
     * 从本地表统计用户各类未读消息数；user 为 null 时清空未读数
     * 通知公告的未读数来自服务器，不在此统计
     */
    public static void initNoticeCount(User user) {
        NoticeUnreadCountManager manager = NoticeUnreadCountManager.getInstance();
        if (user == null) {
            manager.clear();
            return;
        }
        int tongzhigonggao = manager.getTongzhigonggao_count();
        manager.clear();
        manager.setTongzhigonggao_count(tongzhigonggao);
        SQLiteDatabase db = TornevelContext.getInstance().getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select type, count(*) from tbl_notice_new where who = ? and state = ? and type <> ? group by type",
                    new String[]{user.getUserName(), STATE_UNREAD, NoticeUnreadCountManager.TYPE_TONGZHIGONGGAO});
            while (cursor.moveToNext()) {
                manager.setCount(cursor.getString(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
