/*
 * Shows the rows stored in the local GameSuccess table as a list of game entries. onCreateView
 * reads an optional "time" argument, opens the database helper and hands off to inData, which
 * reads every row on a worker thread. Each row becomes a GameStyleAdEntityList, and a
 * GameListAdapter built from the rows read so far is posted to the ListView on the main thread.
 * The helper opened here is closed in onDestroy.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.tmsecure.dksdk.Bean.GameStyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.GameDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Fragment2 extends Fragment {
    private List<GameStyleAdEntityList> mGameData;
    private GameDatabaseHelper mDbSuccess;
    private ListView mGameListView;
    private int time;
    @Override

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2_view, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, and time keeps its default of 0 when there
            // are no arguments, so the hint text then reads 0 seconds.
            time = bundle.getInt("time");
        }

        // Opens GameSuccess.db at schema version 1 with the default cursor factory; the worker
        // thread in inData uses this helper, so it must exist before inData runs.
        mDbSuccess = new GameDatabaseHelper(getActivity(), "GameSuccess.db", null, 1);
        mGameListView = view.findViewById(R.id.game_li);
        // Must come after mGameListView is assigned, because the worker thread builds adapters
        // from its context and posts to it.
        inData();
        return view;
    }

    private void inData() {
        mGameData = new ArrayList<>();
        // The query runs off the main thread; the ListView is touched only through post, which
        // runs on the UI thread.
        new Thread(new Runnable() {
            private GameStyleAdEntityList gameStyleAdEntityList;

            @Override
            public void run() {
                // Opening the database can create or upgrade it on first use, which is a further
                // reason to do it on the worker thread.
                SQLiteDatabase mGameDb = mDbSuccess.getWritableDatabase();
                // No selection or order is given, so every row of GameSuccess is read in the order
                // SQLite returns them.
                Cursor mGameCursor = mGameDb.query("GameSuccess", null, null, null, null, null, null);
                // With an empty table no adapter is ever set, so the ListView stays without one.
                if (mGameCursor.getCount() > 0) {
                    if (mGameCursor.moveToFirst()) {
                        do {
                            String id = mGameCursor.getString(mGameCursor.getColumnIndex("id"));
                            String mStyleId = mGameCursor.getString(mGameCursor.getColumnIndex("mStyleId"));
                            String mIconUrl = mGameCursor.getString(mGameCursor.getColumnIndex("mIconUrl"));
                            String mDownloadUrl = mGameCursor.getString(mGameCursor.getColumnIndex("mDownloadUrl"));
                            String mVideoUrl = mGameCursor.getString(mGameCursor.getColumnIndex("mVideoUrl"));
                            String mBigPicUrl = mGameCursor.getString(mGameCursor.getColumnIndex("mBigPicUrl"));
                            String mPkgName = mGameCursor.getString(mGameCursor.getColumnIndex("mPkgName"));
                            String mTaskType = mGameCursor.getString(mGameCursor.getColumnIndex("mTaskType"));
                            String mUniqueKey = mGameCursor.getString(mGameCursor.getColumnIndex("mUniqueKey"));
                            String mMainTitle = mGameCursor.getString(mGameCursor.getColumnIndex("mMainTitle"));
                            String mSubTitle = mGameCursor.getString(mGameCursor.getColumnIndex("mSubTitle"));
                            // A fresh entity per row; only subtitle, style id, package name, icon
                            // URL and main title are copied into it.
                            gameStyleAdEntityList = new GameStyleAdEntityList();
                            gameStyleAdEntityList.setmSubTitle(mSubTitle);
                            gameStyleAdEntityList.setmStyleId(mStyleId);
                            gameStyleAdEntityList.setmPkgName(mPkgName);
                            gameStyleAdEntityList.setmIconUrl(mIconUrl);
                            gameStyleAdEntityList.setmMainTitle(mMainTitle);
                            mGameData.add(gameStyleAdEntityList);
                            Log.e("TaskListActivity", "GameSuccess mGameData is " + mGameData.size());
                            // A new adapter is built after each row over a copy of the rows so far and
                            // set on the main thread, so the last adapter set holds every row read.
                            final GameListAdapter mGameAdapter = new GameListAdapter(mGameListView.getContext(), R.layout.list_game_layout, new ArrayList<>(mGameData), time);
                            mGameListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mGameListView.setAdapter(mGameAdapter);
                                }
                            });
                        } while (mGameCursor.moveToNext());
                    }
                }
                // Reached whether or not any rows were found, so the cursor is closed in both
                // cases.
                mGameCursor.close();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper's open database when the fragment is destroyed.
        mDbSuccess.close();
    }
}
