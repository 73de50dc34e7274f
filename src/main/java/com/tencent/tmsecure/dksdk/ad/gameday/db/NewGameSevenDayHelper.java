/*
 * Opens a SQLite database whose file name, cursor factory and version the caller supplies, and
 * creates table NEWGAMESEVENSUCCESS when the file is first created.
 */
package com.tencent.tmsecure.dksdk.ad.gameday.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 第七天的数据库类
 */

public class NewGameSevenDayHelper extends SQLiteOpenHelper {

    /**
     * Rows get an auto-incremented id; mVideoUrl is declared integer, while every other column is
     * text.
     */
    public static final String CREATE_NEWGAME_SEVEN_SUCCESS = "create table NEWGAMESEVENSUCCESS ("
            + "id integer primary key autoincrement, "
            + "mIconUrl text, "
            + "mDownloadUrl text, "
            + "mVideoUrl integer, "
            + "mBigPicUrl text ,"
            + "mPkgName text,"
            + "mStyleId text ,"
            + "mTaskType text ,"
            + "mMainTitle text,"
            + "mUniqueKey text,"
            + "mSubTitle text)";

    private Context mContext;

    public NewGameSevenDayHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so edits to the statement reach
        // only newly created files.
        db.execSQL(CREATE_NEWGAME_SEVEN_SUCCESS);
    }

    /**
     * Raising the version runs this empty method, so an existing table keeps its columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
