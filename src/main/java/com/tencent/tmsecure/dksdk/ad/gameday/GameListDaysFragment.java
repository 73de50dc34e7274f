/*
 * Builds one list from three SQLite tables, one per trial day, each shown as a header row followed
 * by its saved games or by a single placeholder row. Tapping a game calls replay. If the game is
 * installed and usage access is settled, replay binds MyAppService with the trial time and
 * launches the game. When GameTimeListener fires, the game's row is copied into the next day's
 * table and removed from its own, TrialPlayListenerManage is told the new day, and
 * GameDayDataListener is sent true, which the listener registered in onCreateView answers by
 * rebuilding the list on the UI thread. DAY_NAMES, DAYS, DB_NAMES and TABLES are parallel arrays
 * indexed by the same day index, 0 to 2.
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.tmsecure.dksdk.Bean.GameDayOneStyleAdEntity;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.ad.gameday.db.NewGameOneDayHelper;
import com.tencent.tmsecure.dksdk.ad.gameday.db.NewGameSevenDayHelper;
import com.tencent.tmsecure.dksdk.ad.gameday.db.NewGameThreeDayHelper;
import com.tencent.tmsecure.dksdk.listener.TrialPlayListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GameDayDataListener;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.MyAppService;
import com.tencent.tmsecure.dksdk.util.SystemTool;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已试玩列表: the games tried on day one, day three and day seven, each replayed as a timed trial
 * that moves the game on to the next day's table.
 */
public class GameListDaysFragment extends Fragment {
    /**
     * Request code passed with the usage-access settings screen that replay opens.
     */
    private static final int REQUESTCODE_USAGE = 1232;
    private static final String[] DAY_NAMES = {"第1天", "第3天", "第7天"};
    /**
     * Day numbers reported to onAwakened; index 2 maps to 7.
     */
    private static final int[] DAYS = {1, 3, 7};
    private static final String[] DB_NAMES = {"NewGameOneDay.db", "NewGameThreeDay.db", "NewGameSevenDay.db"};
    private static final String[] TABLES = {"NEWGAMEONESUCCESS", "NEWGAMETHREESUCCESS", "NEWGAMESEVENSUCCESS"};
    /**
     * The list the current adapter was built on; the click callbacks read it by position, so it is
     * replaced together with the adapter in inData.
     */
    private ListView mListView;
    private List<GameDayOneStyleAdEntity> mData;
    /**
     * Trial length taken from the activity's extras, 0 when absent; it goes to the adapter and to
     * MyAppService.
     */
    private int time;
    /**
     * Coin amount as text; inData parses it to a float, and null counts as 0.
     */
    private String coinNum;
    private String coinName;
    /**
     * Package of the game being replayed; conn reads it when the service connects, so replay sets
     * it before binding.
     */
    private String mPkgName;

    /**
     * The same connection object is bound in replay and unbound by the time listener, so the
     * unbind matches the bind.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MyAppService.MyAppBinder) service).getService().showMyInfo(time, mPkgName);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamelist_layout, container, false);
        // The extras come from the hosting activity's intent; without any, time stays 0 and the
        // coin fields stay null.
        Bundle infod = getActivity().getIntent().getExtras();
        if (infod != null) {
            // "time" is stored as a serializable Integer; a missing key gives 0 instead of a
            // failed unboxing.
            time = infod.getSerializable("time") == null ? 0 : (Integer) infod.getSerializable("time");
            coinNum = (String) infod.getSerializable("coinNum");
            coinName = infod.getString("coinName");
        }
        mListView = view.findViewById(R.id.li);
        // The callback may arrive off the UI thread, so the rebuild is posted with runOnUiThread;
        // a null activity means the fragment is detached and the rebuild is skipped.
        GameDayDataListener.getInstance().setListener(new GameDayDataListener.GameListener() {
            @Override
            public void listener(boolean isTrue) {
                FragmentActivity activity = getActivity();
                if (isTrue && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inData();
                        }
                    });
                }
            }
        });
        // First fill; later fills come only through the listener above.
        inData();
        return view;
    }

    /**
     * Rebuilds mData from all three tables and installs a fresh adapter on it; any earlier adapter
     * and list are dropped.
     */
    private void inData() {
        mData = new ArrayList<>();
        for (int day = 0; day < 3; day++) {
            GameDayOneStyleAdEntity head = new GameDayOneStyleAdEntity();
            // Headers get even layout types and their rows the next odd one: day index 1 gives
            // header 2 and rows 3.
            head.mLayoutType = day * 2;
            // The label is written into all three day fields, so the adapter finds it whichever
            // day's fields it reads for this layout type.
            head.mTime = head.mThreeTime = head.mSevenTime = DAY_NAMES[day];
            mData.add(head);
            SQLiteOpenHelper helper = helper(getActivity(), day);
            // Ordering by id lists the games in the order they were inserted.
            Cursor cursor = helper.getReadableDatabase().query(TABLES[day], null, null, null, null, null, "id");
            // An empty table still gets one row, with gone "0", so its section shows a placeholder
            // under the header.
            if (cursor.getCount() == 0) {
                mData.add(row(day, new ContentValues(), "0"));
            }
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Copies every column, id included; row reads only the five columns it needs.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                mData.add(row(day, values, "1"));
            }
            cursor.close();
            // Each day opens and closes its own helper, so no database stays open between
            // rebuilds.
            helper.close();
        }
        GameListDayFragmentAdp adapter = new GameListDayFragmentAdp(getActivity(), mData, time,
                coinNum == null ? 0 : Float.parseFloat(coinNum), coinName);
        // Each of the three click callbacks reads the field group of its own day and passes that
        // day index, so replay moves the game out of the table it came from.
        adapter.setOnItemOnClickListenter(new GameListDayFragmentAdp.OnItemOnClickListenter() {
            @Override
            public void OnClickListenters(int position) {
                replay(0, mData.get(position).mPkgName, mData.get(position).mDownloadUrl, mData.get(position).mMainTitle);
            }
        });
        adapter.setThreeOnItemOnClickListenter(new GameListDayFragmentAdp.OnItemThreeOnClickListenter() {
            @Override
            public void OnThreeClickListenters(int position) {
                replay(1, mData.get(position).mThreePkgName, mData.get(position).mThreeDownloadUrl, mData.get(position).mThreeMainTitle);
            }
        });
        adapter.setSevenOnItemOnClickListenter(new GameListDayFragmentAdp.OnItemSevenOnClickListenter() {
            @Override
            public void OnSevenClickListenters(int position) {
                replay(2, mData.get(position).mSevenPkgName, mData.get(position).mSevenDownloadUrl, mData.get(position).mSevenMainTitle);
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * One row of a day's section; gone "0" shows the section's empty placeholder.
     */
    private GameDayOneStyleAdEntity row(int day, ContentValues values, String gone) {
        GameDayOneStyleAdEntity item = new GameDayOneStyleAdEntity();
        // Day 0 rows get type 1, day 1 rows type 3, day 2 rows type 5, each one above its header.
        item.mLayoutType = day * 2 + 1;
        // For the placeholder the ContentValues is empty, so all five values are null.
        String pkg = values.getAsString("mPkgName");
        String icon = values.getAsString("mIconUrl");
        String url = values.getAsString("mDownloadUrl");
        String main = values.getAsString("mMainTitle");
        String sub = values.getAsString("mSubTitle");
        // Only the field group for this day is filled; the other two groups keep their defaults.
        if (day == 0) {
            item.mPkgName = pkg;
            item.mIconUrl = icon;
            item.mDownloadUrl = url;
            item.mMainTitle = main;
            item.mSubTitle = sub;
            item.mOneGone = gone;
        } else if (day == 1) {
            item.mThreePkgName = pkg;
            item.mThreeIconUrl = icon;
            item.mThreeDownloadUrl = url;
            item.mThreeMainTitle = main;
            item.mThreeSubTitle = sub;
            item.mThreeGone = gone;
        } else {
            item.mSevenPkgName = pkg;
            item.mSevenIconUrl = icon;
            item.mSevenDownloadUrl = url;
            item.mSevenMainTitle = main;
            item.mSevenSubTitle = sub;
            item.mSevenGone = gone;
        }
        return item;
    }

    /**
     * Opens the game as a timed trial; when the time is played the game moves to the next day.
     * A game that is no longer installed is downloaded again instead.
     */
    private void replay(final int day, final String pkgName, String downloadUrl, String title) {
        // The application context serves the time listener and unbindService, which run long after
        // the click, instead of the activity.
        final Context context = getActivity().getApplicationContext();
        // A null, empty or missing package fails this check, so no trial starts and the game is
        // downloaded instead.
        if (!ToolUtil.isPkgInstalled(context, pkgName)) {
            new DownloadUtils(context).downloadApk(downloadUrl, title);
            return;
        }
        // Only when usage stats are missing and the settings screen exists does the user get sent
        // there; without that screen the trial goes ahead anyway.
        if (!SystemTool.getUsageStatsList(context) && SystemTool.isNoOption(context)) {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUESTCODE_USAGE);
            return;
        }
        // Set before binding because conn reads it in onServiceConnected.
        mPkgName = pkgName;
        GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
            @Override
            public void listener(int time) {
                // The next day index is capped at 2: index 0 goes to 1, 1 goes to 2, and 2 stays
                // 2, so a day-seven game is not moved and only the reports below run.
                int next = Math.min(day + 1, 2);
                if (next != day) {
                    SQLiteOpenHelper from = helper(context, day);
                    SQLiteDatabase db = from.getWritableDatabase();
                    // If no row for the package remains in this table, nothing is copied or
                    // deleted.
                    Cursor cursor = db.query(TABLES[day], null, "mPkgName = ?", new String[]{pkgName}, null, null, null);
                    if (cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        // Dropping id keeps this table's key out of the row written to the next
                        // table.
                        values.remove("id");
                        // The copy comes before the delete; saveGame skips the insert when the
                        // package is already in the next table, yet the row is still removed here.
                        saveGame(context, next, values);
                        db.delete(TABLES[day], "mPkgName = ?", new String[]{pkgName});
                    }
                    cursor.close();
                    from.close();
                }
                // Reports DAYS[next]: 3 after a day-one game, 7 after a day-three or day-seven
                // game.
                TrialPlayListenerManage.getInstance().onAwakened(DAYS[next]);
                // Triggers the rebuild through the listener set in onCreateView.
                GameDayDataListener.getInstance().sendData(true);
                context.unbindService(conn);
            }
        });
        // The service gets the trial time both in this extra and, once connected, through
        // showMyInfo.
        Intent service = new Intent(context, MyAppService.class);
        service.putExtra("time", time);
        // BIND_AUTO_CREATE creates the service when it is not running; the game is launched right
        // after the bind is requested.
        context.bindService(service, conn, Context.BIND_AUTO_CREATE);
        startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
    }

    /**
     * Opens a new helper on every call, and the caller closes it; any index other than 0 or 1 gets
     * the seven-day helper, and all three use schema version 1.
     */
    private static SQLiteOpenHelper helper(Context context, int day) {
        if (day == 0) {
            return new NewGameOneDayHelper(context, DB_NAMES[0], null, 1);
        }
        if (day == 1) {
            return new NewGameThreeDayHelper(context, DB_NAMES[1], null, 1);
        }
        return new NewGameSevenDayHelper(context, DB_NAMES[2], null, 1);
    }

    /**
     * Stores the game in the day's table, once per package.
     */
    static void saveGame(Context context, int day, ContentValues values) {
        // The duplicate check is a query on mPkgName before the insert, done on the same writable
        // handle.
        SQLiteOpenHelper helper = helper(context, day);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TABLES[day], null, "mPkgName = ?", new String[]{values.getAsString("mPkgName")}, null, null, null);
        if (cursor.getCount() == 0) {
            db.insert(TABLES[day], null, values);
        }
        cursor.close();
        // Closing the helper also closes the database it opened.
        helper.close();
    }
}
