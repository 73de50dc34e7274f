/*
 * SQLite helper that creates the GAMESUCCESS table the first time the database file is opened,
 * with one row per entry holding an autoincrement id plus URL, package, style, task and title
 * columns.
 */
package com.tencent.tmsecure.dksdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper {
    public static final String CREATE_GAMESUCCESS = "create table GAMESUCCESS ("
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
    public GameDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet.
        db.execSQL(CREATE_GAMESUCCESS);
    }
    /**
     * Empty, so raising the version passed to the constructor leaves an existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
