/*
 * Opens the app's SQLite database and creates its one table, searchHistory, with an integer id and
 * a name. SQLiteOpenHelper calls onCreate when the file is first created and onUpgrade when
 * DATABASE_VERSION rises. The upgrade drops all saved history and rebuilds the table.
 */
package com.welteria.healthLife.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "healthLife.db";
    /**
     * Raising this runs onUpgrade on existing installs, which deletes all saved search history.
     */
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;
    private Context context;
    public Context getContext(){
        return context;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    /***
     * 搜索历史表
     */
    private static final String searchHistory =
            "create table if not exists searchHistory (id INTEGER PRIMARY KEY, name TEXT);";
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(searchHistory);
    }

    /**
     * 数据库版本号更新时被调用 将表删除后重新建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an increase rebuilds the table; the old rows are not migrated.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS searchHistory");
            this.onCreate(db);
        }
    }
}
