/*
 * Robolectric tests that launch GameDayActivity with an Intent carrying a time, a coin amount, a
 * coin name and a list of games. After each step they read back what the screen shows: the visible
 * texts, dialogs, started activities, download requests, rows in the three day databases, and the
 * events the registered Host records. State is seeded before launch by installing packages,
 * writing a preference key or inserting a row straight into a day table. Played time then arrives
 * either through a screen-off broadcast or through GameTimeListener.sendTime.
 */
package com.tencent.tmsecure.dksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.ad.gameday.GameDayActivity;
import com.tencent.tmsecure.dksdk.ad.gameday.db.NewGameOneDayHelper;
import com.tencent.tmsecure.dksdk.ad.gameday.db.NewGameSevenDayHelper;
import com.tencent.tmsecure.dksdk.ad.gameday.db.NewGameThreeDayHelper;
import com.tencent.tmsecure.dksdk.util.DataUtils;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The daily game's two tabs, and tried games moving from day to day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GameDayActivityTest {
    /**
     * Fresh recorder for each test; assertions check it with has() against strings like
     * "trial.onAwaken 3".
     */
    private Host host;

    @Before
    public void setUp() {
        // Registering before any activity is built means the SDK's singleton managers call back
        // into this test's Host. device() then gives the screen a download service and the storage
        // and phone permissions.
        host = Host.register();
        Host.device();
    }

    /**
     * With no arguments the "list" extra is an empty ArrayList, which the database-seeded tests
     * use so that tab one starts with nothing from the intent.
     */
    private static Intent games(StyleAdEntityList... games) {
        ArrayList<StyleAdEntityList> list = new ArrayList<>();
        for (StyleAdEntityList game : games) {
            list.add(game);
        }
        // coinNum "10" and the coin name are expected back joined, as "10" followed by the name.
        // The time extra of 1 shows as "1" with the screen's suffix.
        return new Intent(Host.app(), GameDayActivity.class).putExtra("time", 1).putExtra("coinNum", "10")
                .putExtra("coinName", "金币").putExtra("list", list);
    }

    private static GameDayActivity start(StyleAdEntityList... games) {
        // setup() takes the activity through create, start, resume and visible. The extra idle
        // runs work the screen posted while doing so.
        GameDayActivity screen = Robolectric.buildActivity(GameDayActivity.class, games(games)).setup().get();
        Host.idle();
        return screen;
    }

    /**
     * Idles first so pending layout and posted updates land. Host.texts skips whole subtrees that
     * are not VISIBLE, so hidden tabs contribute nothing.
     */
    private static List<String> shown(GameDayActivity screen) {
        Host.idle();
        return Host.texts(screen.getWindow().getDecorView());
    }

    /**
     * One frame before the click lets layout settle; two frames after it give work posted by the
     * click, and work that work posts, a turn on the looper.
     */
    private static void click(GameDayActivity screen, int id) {
        Host.idle();
        screen.findViewById(id).performClick();
        Host.idle();
        Host.idle();
    }

    /**
     * Polls with Host.await, so a text that never appears fails with "timed out" after 20 s of
     * real time.
     */
    private static void awaitShown(final GameDayActivity screen, final String text) {
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shown(screen).contains(text);
            }
        });
    }

    @Test
    public void aTrialOnTabOneReachesTabTwoAndItsReplayMovesItOn() {
        Host.install("com.example.a");
        Host.install("com.example.b");
        // Both a and b are installed, but only a has this "<package>remove" key. Tab one keeps a
        // and hides b, while c, not installed at all, shows.
        SharedPreferences.getInstance(Host.app()).saveString("package:com.example.aremove", "package:com.example.a");
        GameDayActivity screen = start(Host.game("com.example.a"), Host.game("com.example.b"), Host.game("com.example.c"));
        List<String> tabs = shown(screen);
        assertTrue(tabs.toString(), tabs.contains("sub com.example.a") && tabs.contains("sub com.example.c")
                && !tabs.contains("sub com.example.b") && tabs.contains("10金币") && tabs.contains("1秒"));
        // Host.onShow(adkey, type) records this, so the screen reported itself with key "app" and
        // type "APP".
        assertTrue(host.has("onShow app APP"));

        click(screen, R.id.game_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("  点击试玩"));
        dialog.findViewById(R.id.btn_new_game_down).performClick();
        // startedActivities() drains the started queue, so index 0 is the first launch since the
        // test began: a's launcher activity, found because Host.install added a MAIN/LAUNCHER
        // filter.
        assertEquals("com.example.a", Host.startedActivities().get(0).getComponent().getPackageName());
        Host.playInBackground();
        // Once the screen-off broadcast lets the timer count, the screen saves today's date string
        // plus "num=1" under the package name as key.
        Host.awaitSaved("com.example.a", DataUtils.getDateToString(System.currentTimeMillis()) + "num=1");
        awaitShown(screen, "2.0金币");
        assertTrue(host.has("trial.onAwaken 1"));
        assertTrue(shown(screen).contains("main com.example.a"));

        // Replaying the tried game from tab two moves it on. The await below idles inside its own
        // condition so the empty image's visibility reflects the latest layout.
        click(screen, R.id.game_one_btn);
        Host.playInBackground();
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Host.idle();
                View empty = screen.findViewById(R.id.one_empty_img);
                return empty != null && empty.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(host.has("trial.onAwaken 3"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.three_newbtn).getVisibility());
    }

    @Test
    public void tabOneHidesGamesInstalledElsewhereAndKeepsOnesInstalledHere() {
        Host.install("com.example.a");
        // Only a is installed, and without the remove key, so it is treated as installed elsewhere
        // and hidden.
        ActivityController<GameDayActivity> first = Robolectric.buildActivity(GameDayActivity.class, games(Host.game("com.example.a"), Host.game("com.example.c"))).setup();
        List<String> tabs = shown(first.get());
        assertTrue(tabs.toString(), tabs.contains("sub com.example.c") && !tabs.contains("sub com.example.a"));
        // c is installed while this screen is open and the package-added broadcast is delivered.
        // From then on it counts as installed here and still shows on the next screen.
        Host.packageAdded("com.example.c");
        first.destroy();

        tabs = shown(start(Host.game("com.example.a"), Host.game("com.example.c")));
        assertTrue(tabs.toString(), tabs.contains("sub com.example.c") && !tabs.contains("sub com.example.a"));
    }

    @Test
    public void aReplayOfAGameNoLongerInstalledDownloadsItAgain() {
        ContentValues game = new ContentValues();
        game.put("mPkgName", "com.example.gone");
        game.put("mDownloadUrl", "http://127.0.0.1:9/com.example.gone.apk");
        // Inserts through the same helper, file name, version and table the screen reads. The row
        // is written before the screen starts, so tab two lists it on creation.
        new NewGameOneDayHelper(Host.app(), "NewGameOneDay.db", null, 1).getWritableDatabase().insert("NEWGAMEONESUCCESS", null, game);
        click(start(), R.id.game_one_btn);
        // The package is not installed, so the replay button enqueues a download of the row's URL
        // instead of launching anything.
        assertEquals("http://127.0.0.1:9/com.example.gone.apk", shadowOf(Host.enqueued()).getUri().toString());
        assertTrue(Host.startedActivities().isEmpty());
    }

    @Test
    public void triedGamesMoveFromDayOneToThreeToSevenAndStay() {
        ContentValues game = new ContentValues();
        game.put("mPkgName", "com.example.a");
        game.put("mSubTitle", "sub com.example.a");
        new NewGameOneDayHelper(Host.app(), "NewGameOneDay.db", null, 1).getWritableDatabase().insert("NEWGAMEONESUCCESS", null, game);
        Host.install("com.example.a");
        GameDayActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.three_empty_img).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seven_empty_img).getVisibility());

        click(screen, R.id.game_one_btn);
        // Reports one unit of played time to the screen directly, skipping the screen-off path.
        // This moves the row from the day-one table to the day-three table.
        GameTimeListener.getInstance().sendTime(1);
        assertTrue(host.has("trial.onAwaken 3"));
        assertEquals(1, count(new NewGameThreeDayHelper(Host.app(), "NewGameThreeDay.db", null, 1).getReadableDatabase(), "NEWGAMETHREESUCCESS"));
        assertEquals(0, count(new NewGameOneDayHelper(Host.app(), "NewGameOneDay.db", null, 1).getReadableDatabase(), "NEWGAMEONESUCCESS"));
        awaitShown(screen, "sub com.example.a");

        click(screen, R.id.game_three_btn);
        GameTimeListener.getInstance().sendTime(1);
        // A replay from the day-seven tab leaves the row where it is, so the seven table still
        // holds exactly one row afterwards.
        click(screen, R.id.game_seven_btn);
        GameTimeListener.getInstance().sendTime(1);
        assertTrue(host.has("trial.onAwaken 7"));
        assertEquals(1, count(new NewGameSevenDayHelper(Host.app(), "NewGameSevenDay.db", null, 1).getReadableDatabase(), "NEWGAMESEVENSUCCESS"));
        assertEquals(0, count(new NewGameThreeDayHelper(Host.app(), "NewGameThreeDay.db", null, 1).getReadableDatabase(), "NEWGAMETHREESUCCESS"));
        awaitShown(screen, "sub com.example.a");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seven_newbtn).getVisibility());
    }

    /**
     * Counts every row of the table by a query with no selection.
     */
    private static int count(SQLiteDatabase db, String table) {
        return db.query(table, null, null, null, null, null, null).getCount();
    }
}
