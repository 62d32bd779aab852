/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. Each
 * table's CREATE statement is kept in an instance field, and onCreate, onUpgrade and onDowngrade
 * all run those same strings, so editing one field changes that table for fresh installs, upgrades
 * and downgrades alike. The platform calls onCreate for a new file, onUpgrade when the stored
 * version is lower than the one passed to the constructor, and onDowngrade when it is higher.
 * Migrations here never alter tables in place: they drop and recreate them, so rows in the
 * affected tables are lost.
 */
package com.tornevel.lenglian.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open the database through the synchronized getters below; the first such call is what triggers
 * creation or migration.
 */
public class DBHelper extends SQLiteOpenHelper {

    //数据字典
    private String dictionarySql = "create table tbl_dictonary (_id INTEGER PRIMARY KEY ," +
            "key_name TEXT, value_name TEXT, type TEXT)"
            ;

    /**
     * Like tbl_stranger, tbl_group, tbl_notice and tbl_news, this table declares no primary key,
     * so repeated id values are accepted.
     */
    private String friendsSql = "create table tbl_friends (id TEXT, username TEXT, userrealname TEXT, password TEXT," +
            "address TEXT, phonenumber TEXT, birthday TEXT, sex TEXT, createtime TEXT, updatetime TEXT, portrait TEXT, rytoken TEXT,token TEXT," +
            "who TEXT)";

    private String strangerSql = "create table tbl_stranger (id TEXT, username TEXT, userrealname TEXT, password TEXT," +
            "address TEXT, phonenumber TEXT, birthday TEXT, sex TEXT, createtime TEXT, updatetime TEXT, portrait TEXT, rytoken TEXT,token TEXT)";

    private String groupSql = "create table tbl_group ( id TEXT, groupname TEXT, createtime TEXT, username TEXT, groupicon TEXT, who TEXT )";

    /**
     * Same columns as tbl_group except who.
     */
    private String strangerGroupSql = "create table tbl_stranger_group ( id TEXT, groupname TEXT, createtime TEXT, username TEXT, groupicon TEXT  )";

    private String noticeSql = "create table tbl_notice ( id TEXT, sendId TEXT, title TEXT, content TEXT, time timestamp, type TEXT, state TEXT, who TEXT )";

    /**
     * char(100) and char(50) get TEXT affinity in SQLite and their lengths are not enforced; the
     * timestamp columns in other tables get NUMERIC affinity.
     */
    private String newsSql = "create table tbl_news ( id char(100), title TEXT, imgurl TEXT, httpurl TEXT, type char(50) )";




    /**
     * onUpgrade step 2 drops tbl_rong_im_1 and recreates it from this string.
     */
    private String version2Sql = "create table tbl_rong_im_1 (id char(100), type char(50), commentId char(50), userName TEXT, userRealName TEXT, time timestamp, portrait TEXT, comment TEXT, state TEXT, who TEXT)";

    private String loginuserSql = "create table tbl_login_user (_id INTEGER PRIMARY KEY ," +
            "input_username TEXT, username TEXT, password TEXT, userinfo TEXT, createtime timestamp)";

    private String friendnoticeSql = "create table tbl_friend_notice (_id INTEGER PRIMARY KEY ," +
            "userName TEXT, userRealName TEXT, portrait TEXT, content TEXT, state TEXT, flag TEXT, who TEXT, createtime timestamp)";

    /**
     * Only tbl_goods and tbl_customer use AUTOINCREMENT, so their _id values are not reused after
     * rows are deleted; the other _id INTEGER PRIMARY KEY columns alias the rowid and may reuse
     * the highest freed value.
     */
    private String goodsSql = "create table tbl_goods (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, code TEXT, name TEXT, prono TEXT," +
            "spec TEXT, brand TEXT, authcode TEXT, outday TEXT, unit TEXT, pentityname TEXT, p1 TEXT, p2 TEXT, p3 TEXT, p4 TEXT, tcode TEXT, tname TEXT,isSped TEXT,type TEXT," +
            "pinyin_of_name TEXT,user_code TEXT,lasttime TEXT)";

    /**
     * pinyin_of_name and pinyin_of_manager have no declared type, so SQLite stores their values
     * without type conversion.
     */
    private String customerSql = "create table tbl_customer ( _id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, code TEXT, name TEXT, manager TEXT, tel TEXT, btype TEXT, address TEXT," +
            " linkman TEXT, linktel TEXT, linkaddress TEXT, pricetype TEXT ,type TEXT ," +
            "pinyin_of_name,pinyin_of_manager,user_code TEXT,lasttime TEXT )";

    private String historySearchSql = "create table tbl_history_search (_id INTEGER PRIMARY KEY ," +
            "course_name TEXT, course_id TEXT, user_name TEXT, createtime timestamp)";

    private String noticeNewSql = "create table tbl_notice_new (_id INTEGER PRIMARY KEY ," +
            "notification_id TEXT, title TEXT, alert TEXT, url TEXT, content TEXT, time timestamp, type TEXT, state TEXT, who TEXT)";

    private String ticketUiSql = "create table tbl_ticket_ui (_id INTEGER PRIMARY KEY ," +
            "usmeId TEXT, usmeName TEXT, usfuLinkPath TEXT, usmeMenuOrder INTEGER, iconClass TEXT, nodeName TEXT, who TEXT)";

    /**
     * version is the schema version this build expects; comparing it with the one stored in the
     * file decides which callback below runs.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No statement refers to another table, so the order is free; an exception in any
        // statement stops creation, and since the helper runs onCreate inside a transaction no
        // table from it is kept.
        sqLiteDatabase.execSQL(friendsSql);
        sqLiteDatabase.execSQL(strangerSql);
        sqLiteDatabase.execSQL(groupSql);
        sqLiteDatabase.execSQL(strangerGroupSql);
        sqLiteDatabase.execSQL(noticeSql);
        sqLiteDatabase.execSQL(newsSql);

        sqLiteDatabase.execSQL(version2Sql);

        sqLiteDatabase.execSQL(loginuserSql);

        sqLiteDatabase.execSQL(friendnoticeSql);

        sqLiteDatabase.execSQL(goodsSql);

        sqLiteDatabase.execSQL(customerSql);

        sqLiteDatabase.execSQL(historySearchSql);

        sqLiteDatabase.execSQL(noticeNewSql);

        sqLiteDatabase.execSQL(ticketUiSql);

        sqLiteDatabase.execSQL(dictionarySql);
    }

    /**
     * Synchronized on this helper, so two threads calling these getters cannot open, create or
     * migrate the file at the same time.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Applies each step between the two versions in order, one case per target version, each
     * dropping and recreating the table it changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Starts one past the stored version so steps already applied are skipped; e.g. old 3 and
        // new 6 runs i=4 (tbl_friend_notice), i=5 (no case, nothing happens), then i=6 (tbl_goods
        // and tbl_customer).
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    // IF EXISTS keeps the drop from failing when the table is absent from the
                    // file.
                    db.execSQL("DROP TABLE IF EXISTS tbl_rong_im_1;");
                    db.execSQL(version2Sql);
                    break;
                case 3:
                    db.execSQL("DROP TABLE IF EXISTS tbl_login_user;");
                    db.execSQL(loginuserSql);
                    break;
                case 4:
                    db.execSQL("DROP TABLE IF EXISTS tbl_friend_notice;");
                    db.execSQL(friendnoticeSql);
                    break;

                case 6:
                    db.execSQL("DROP TABLE IF EXISTS tbl_goods;");
                    db.execSQL(goodsSql);

                    db.execSQL("DROP TABLE IF EXISTS tbl_customer;");
                    db.execSQL(customerSql);
                    break;

                case 7:
                    db.execSQL("DROP TABLE IF EXISTS tbl_history_search;");
                    db.execSQL(historySearchSql);
                    break;

                case 8:
                    db.execSQL("DROP TABLE IF EXISTS tbl_notice_new;");
                    db.execSQL(noticeNewSql);
                    break;
                case 9:
                    db.execSQL("DROP TABLE IF EXISTS tbl_ticket_ui;");
                    db.execSQL(ticketUiSql);
                    break;

            }
        }

    }

    /**
     * Any move to a lower version resets the listed tables rather than stepping back: they are
     * dropped and recreated empty from the current strings, whatever the two version numbers are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tbl_ticket_ui;");
        db.execSQL("DROP TABLE IF EXISTS tbl_notice_new;");
        db.execSQL("DROP TABLE IF EXISTS tbl_history_search;");

        db.execSQL("DROP TABLE IF EXISTS tbl_goods;");
        db.execSQL("DROP TABLE IF EXISTS tbl_customer;");
        db.execSQL("DROP TABLE IF EXISTS tbl_friend_notice;");
        db.execSQL("DROP TABLE IF EXISTS tbl_login_user;");
        db.execSQL("DROP TABLE IF EXISTS tbl_rong_im_1;");

        db.execSQL("DROP TABLE IF EXISTS tbl_friends;");
        db.execSQL("DROP TABLE IF EXISTS tbl_stranger;");

        db.execSQL("DROP TABLE IF EXISTS tbl_group;");
        db.execSQL("DROP TABLE IF EXISTS tbl_stranger_group;");

        db.execSQL("DROP TABLE IF EXISTS tbl_notice;");
        db.execSQL("DROP TABLE IF EXISTS tbl_news;");

        // Recreation runs only after all drops, since these CREATE statements lack IF NOT EXISTS
        // and would fail on a table of the same name.
        db.execSQL(friendsSql);
        db.execSQL(strangerSql);
        db.execSQL(groupSql);
        db.execSQL(strangerGroupSql);


        db.execSQL(noticeSql);
        db.execSQL(newsSql);

        db.execSQL(version2Sql);

        db.execSQL(loginuserSql);

        db.execSQL(friendnoticeSql);

        db.execSQL(goodsSql);

        db.execSQL(customerSql);

        db.execSQL(historySearchSql);

        db.execSQL(noticeNewSql);

        db.execSQL(ticketUiSql);
    }
}
