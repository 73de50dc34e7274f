/*
 * Creates the TaskLists table when the named database is first opened: an autoincrement id plus
 * text columns for urls, package, titles and key and integer columns for style and task type.
 * onUpgrade does nothing, so raising the version keeps the existing table unchanged.
 */
package com.tencent.tmsecure.dksdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the TaskLists table: the downloaded ads still waiting for their trials.
 */
public class TaskDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column names match the ContentValues keys other code writes, such as mPkgName.
     */
    public static final String CREATE_TASKLISTS = "create table TaskLists ("
            + "id integer primary key autoincrement, "
            + "mIconUrl text, "
            + "mDownloadUrl text, "
            + "mVideoUrl text, "
            + "mBigPicUrl text ,"
            + "mPkgName text,"
            + "mStyleId integer ,"
            + "mTaskType integer ,"
            + "mMainTitle text,"
            + "mUniqueKey text,"
            + "mSubTitle text)";

    public TaskDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TASKLISTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
