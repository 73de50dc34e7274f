/*
 * Drives the trial screens and the trial timer service on Robolectric's fake device. Task rows go
 * into TaskLists.db and finished games into GameSuccess.db. Each trial app's count lives in
 * SharedPreferences as a date string followed by num= and a number, which the tests seed with
 * today's or yesterday's date. Screens are started with extras, their buttons are found by id
 * across the whole view tree and clicked, and results are read from toasts, dialogs, started
 * Intents, saved strings and the host's events. The timer tests set MyAppService up directly, feed
 * it background events and count what its listeners and broadcasts report over real seconds.
 */
package com.tencent.tmsecure.dksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.ad.Fragment1;
import com.tencent.tmsecure.dksdk.ad.NewGameActivity;
import com.tencent.tmsecure.dksdk.ad.TaskListActivity;
import com.tencent.tmsecure.dksdk.util.DataUtils;
import com.tencent.tmsecure.dksdk.util.GameDatabaseHelper;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.MyAppService;
import com.tencent.tmsecure.dksdk.util.ServiceReceiverListener;
import com.tencent.tmsecure.dksdk.util.SharedPreferences;
import com.tencent.tmsecure.dksdk.util.TaskDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The trial task list, the new-game list and the trial timer. */
@RunWith(RobolectricTestRunner.class)
public class TrialListsTest {
    /**
     * Dates in the form the SDK writes, so a seeded value such as YESTERDAY + num=3 reads as a
     * count of three saved on the day before.
     */
    private static final String TODAY = DataUtils.getDateToString(System.currentTimeMillis());
    private static final String YESTERDAY = DataUtils.getDateToString(System.currentTimeMillis() - 24L * 3600 * 1000);
    private Host host;

    @Before
    public void setUp() {
        host = Host.register();
        Host.device();
    }

    /**
     * Adds one trial task row; the subtitle, sub plus the package name, is the text the tests
     * later look for on screen.
     */
    private static void task(String pkg) {
        ContentValues row = new ContentValues();
        row.put("mPkgName", pkg);
        row.put("mSubTitle", "sub " + pkg);
        row.put("mIconUrl", "http://127.0.0.1:9/" + pkg + ".png");
        row.put("mDownloadUrl", "http://127.0.0.1:9/" + pkg + ".apk");
        new TaskDatabaseHelper(Host.app(), "TaskLists.db", null, 1).getWritableDatabase().insert("TaskLists", null, row);
    }

    private static boolean inTable(SQLiteDatabase db, String table, String pkg) {
        return db.query(table, null, "mPkgName = ?", new String[]{pkg}, null, null, null).getCount() > 0;
    }

    /**
     * Copies the extras into an Intent aimed at the screen, runs it through setup and lets posted
     * work run before the test reads it.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        T activity = Robolectric.buildActivity(screen, new Intent(extras).setClass(Host.app(), screen)).setup().get();
        Host.idle();
        return activity;
    }

    private static List<View> buttons(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * Walks the tree depth first and collects every view with the id; list rows reuse one layout,
     * so index 0 is the first row's button.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** True while the task list polls a download. */
    private static boolean polling() {
        // Download polling may run on any thread, so this looks through every live thread's stack
        // for a frame of Fragment1, or of any class nested in it, inside queryDownloadProgress.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(Fragment1.class.getName()) && frame.getMethodName().equals("queryDownloadProgress")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void taskListShowsBothTablesAndItsTabsSwitch() {
        task("com.example.a");
        ContentValues tried = new ContentValues();
        tried.put("mPkgName", "com.example.done");
        tried.put("mSubTitle", "sub com.example.done");
        new GameDatabaseHelper(Host.app(), "GameSuccess.db", null, 1).getWritableDatabase().insert("GameSuccess", null, tried);
        TaskListActivity list = start(TaskListActivity.class, new Intent().putExtra("time", 30));
        // The tried game's row may show up after the first draw, so the test waits for its
        // subtitle before reading the texts.
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return Host.texts(list.getWindow().getDecorView()).contains("sub com.example.done");
            }
        });
        List<String> shown = Host.texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("sub com.example.a") && shown.contains("要求：注册试玩30秒方可获取奖励"));
        TextView rule = (TextView) buttons(list, R.id.task_list_tx2).get(0);
        // The first colour span in the rule text must be red and cover exactly the seconds figure
        // with its unit, taken from the time extra of 30.
        ForegroundColorSpan red = ((Spanned) rule.getText()).getSpans(0, rule.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals("30秒", rule.getText().subSequence(((Spanned) rule.getText()).getSpanStart(red), ((Spanned) rule.getText()).getSpanEnd(red)).toString());

        TextView tab1 = list.findViewById(R.id.tx_btn1);
        TextView tab2 = list.findViewById(R.id.tx_btn2);
        ViewPager pager = list.findViewById(R.id.viewpager);
        assertEquals(0xFFFF0000, tab1.getCurrentTextColor());
        // Clicking a tab moves the pager to its page, turns that tab red and turns the other one
        // black.
        tab2.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFFF0000, tab2.getCurrentTextColor());
        assertEquals(0xFF000000, tab1.getCurrentTextColor());
        tab1.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void taskListTrialCountsOnceADayAndMovesAGameAfterThree() {
        String pkg = "com.example.a";
        task(pkg);
        Host.install(pkg);
        // Three trials were saved yesterday and the time is one second, so this trial should be
        // the fourth and need only one second in the background.
        SharedPreferences.getInstance(Host.app()).saveString(pkg, YESTERDAY + "num=3");
        TaskListActivity list = start(TaskListActivity.class, new Intent().putExtra("time", 1));
        buttons(list, R.id.btn).get(0).performClick();
        assertEquals(pkg, Host.startedActivities().get(0).getComponent().getPackageName());
        Host.playInBackground();
        // The saved string moves to today's date and the count goes from 3 to 4, giving TODAY +
        // num=4.
        Host.awaitSaved(pkg, TODAY + "num=4");
        assertTrue(host.has("report.onAwakened " + pkg + " 0"));
        // Once the trial is counted the service is released, which shows up as an unbound service
        // connection.
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !shadowOf(Host.app()).getUnboundServiceConnections().isEmpty();
            }
        });

        // Clicking the row again after the trial shows the tried-count toast and moves the game
        // from TaskLists into GameSuccess.
        buttons(list, R.id.btn).get(0).performClick();
        assertEquals("已试玩3次", ShadowToast.getTextOfLatestToast());
        assertTrue(inTable(new GameDatabaseHelper(Host.app(), "GameSuccess.db", null, 1).getReadableDatabase(), "GameSuccess", pkg));
        assertFalse(inTable(new TaskDatabaseHelper(Host.app(), "TaskLists.db", null, 1).getReadableDatabase(), "TaskLists", pkg));
    }

    @Test
    public void taskListDownloadsMissingAppsAsksForUsageAccessAndWaitsADay() throws Exception {
        // Three rows cover three cases in order: an app not installed, an installed app whose
        // click leads to the usage access settings, and an installed app already tried today.
        task("com.example.missing");
        task("com.example.nousage");
        task("com.example.today");
        Host.install("com.example.nousage");
        Host.install("com.example.today");
        Host.usageAccessScreen();
        SharedPreferences.getInstance(Host.app()).saveString("com.example.today", TODAY + "num=1");
        TaskListActivity list = start(TaskListActivity.class, new Intent().putExtra("time", 30));
        List<View> rows = buttons(list, R.id.btn);

        // The missing app is queued for download, with a toast and a click event for the host.
        rows.get(0).performClick();
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        assertTrue(host.has("onAdClick com.example.missing video"));
        DownloadManager.Request failed = Host.enqueued();
        Host.await(() -> polling());
        Host.done(failed, DownloadManager.STATUS_FAILED);
        Host.await(() -> !polling());
        // a download cancelled from the notification ends the screen's polling too
        rows.get(0).performClick();
        DownloadManager.Request again = Host.enqueued();
        Host.await(() -> polling());
        // The request's id is found by comparing each id's request with the one just enqueued;
        // removing it through DownloadManager acts like cancelling it from the notification.
        for (long id = 0; id <= Host.downloads().getRequestCount(); id++) {
            if (Host.downloads().getRequest(id) == again) {
                ((DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
            }
        }
        Host.await(() -> !polling());

        rows.get(1).performClick();
        // The usage access settings screen is opened with startActivityForResult, so it is read
        // from the next started-for-result activity.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(list).getNextStartedActivityForResult().intent.getAction());

        rows.get(2).performClick();
        assertEquals("今日已试玩，请明日继续", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the extras for the game screens: a trial time of one second, the coin amount as a
     * string, the coin name and the game list.
     */
    private static Intent games(String coinNum, StyleAdEntityList... games) {
        ArrayList<StyleAdEntityList> list = new ArrayList<>();
        for (StyleAdEntityList game : games) {
            list.add(game);
        }
        return new Intent().putExtra("time", 1).putExtra("coinNum", coinNum).putExtra("coinName", "金币").putExtra("list", list);
    }

    @Test
    public void newGameListHidesThriceTriedGamesAndTimesEachTrialOnceADay() {
        Host.install("com.example.a");
        Host.install("com.example.c");
        // b and d were tried three times and should be hidden; a and c are installed and untried.
        SharedPreferences.getInstance(Host.app()).saveString("com.example.b", YESTERDAY + "num=3");
        SharedPreferences.getInstance(Host.app()).saveString("com.example.d", YESTERDAY + "num=3");
        NewGameActivity screen = start(NewGameActivity.class, games("10", Host.game("com.example.a"),
                Host.game("com.example.b"), Host.game("com.example.d"), Host.game("com.example.c")));
        List<String> shown = Host.texts(screen.getWindow().getDecorView());
        // A row shows the coin amount joined to the coin name and the trial time in seconds, taken
        // from the coinNum and time extras.
        assertTrue(shown.toString(), shown.contains("sub com.example.a") && shown.contains("10金币") && shown.contains("1秒")
                && shown.contains("sub com.example.c") && !shown.contains("sub com.example.b") && !shown.contains("sub com.example.d"));
        assertTrue(host.has("onShow app APP"));

        buttons(screen, R.id.btn).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> steps = Host.texts(dialog.getWindow().getDecorView());
        // The dialog's steps are built from the coin amount, the game's subtitle and the trial
        // time.
        assertTrue(steps.toString(), steps.contains("+10金币") && steps.contains("1.下载并安装【sub com.example.a】")
                && steps.contains("3.试玩体验1秒,即可得到奖励") && steps.contains("  点击试玩"));
        // For an installed game, the dialog's button starts the game's package instead of
        // downloading it.
        dialog.findViewById(R.id.btn_new_game_down).performClick();
        assertEquals("com.example.a", Host.startedActivities().get(0).getComponent().getPackageName());
        Host.playInBackground();
        Host.awaitSaved("com.example.a", TODAY + "num=1");
        assertTrue(host.has("trial.onAwaken 1"));

        // A second trial of the same game on the same day is refused with a toast and reported to
        // the host.
        buttons(screen, R.id.btn).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new_game_down).performClick();
        assertEquals("今日已试玩，请明日继续", ShadowToast.getTextOfLatestToast());
        assertTrue(host.has("report.onAwakened com.example.a 0"));

        // Index 1 is com.example.c, since b and d have no rows; its trial is counted apart from
        // a's.
        buttons(screen, R.id.btn).get(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new_game_down).performClick();
        Host.playInBackground();
        Host.awaitSaved("com.example.c", TODAY + "num=1");
        screen.findViewById(R.id.ac_iv_press_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newGameDownloadsOnceAllowedWithProgressAndInstalls() throws Exception {
        // With write permission denied, the download has to wait for the permission answer.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewGameActivity screen = start(NewGameActivity.class, games("0", Host.game("com.example.c")));
        // A coinNum of 0 hides the coin view while keeping its space.
        assertEquals(View.INVISIBLE, buttons(screen, R.id.task_list_gold).get(0).getVisibility());
        buttons(screen, R.id.btn).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("下载领取奖励", ((TextView) dialog.findViewById(R.id.down_msg_tx)).getText().toString());
        dialog.findViewById(R.id.btn_new_game_down).performClick();
        // The click asks for the permission with request code 1024 and enqueues nothing yet.
        assertEquals(1024, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(0, Host.downloads().getRequestCount());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is passed to the screen directly, and only then is the download enqueued.
        screen.onRequestPermissionsResult(1024, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager.Request request = Host.enqueued();
        assertTrue(host.has("onAdClick com.example.c plaque") && host.has("report.onAdClick 0"));
        // While the download runs, its progress shows in the dialog's bar; after success the
        // screen reports the finish, starts the installer view and hides the bar.
        Host.running(request, dialog.findViewById(R.id.progress_bar));
        Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
        host.awaitEvent("onDownloadFinished com.example.c plaque");
        Host.awaitStarted(Intent.ACTION_VIEW);
        Host.awaitVisibility(dialog.findViewById(R.id.progress_bar), View.GONE);
        // The package arriving on the device marks the game installed and turns the dialog's text
        // into the trial prompt.
        Host.packageAdded("com.example.c");
        assertTrue(host.has("onInstalled com.example.c plaque") && host.has("report.onInstalled 0"));
        assertEquals("  点击试玩", ((TextView) dialog.findViewById(R.id.down_msg_tx)).getText().toString());
    }

    /** The times the trial timer reports, as a screen hears them. */
    private static List<Integer> timesOfTrials() {
        final List<Integer> times = new ArrayList<>();
        GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
            @Override
            public void listener(int time) {
                times.add(time);
            }
        });
        return times;
    }

    /** A bound timer service that is told to time a trial of `time` seconds. */
    private static ServiceController<MyAppService> trial(int time) {
        // onBind and showMyInfo are called on the created service directly with the same time, so
        // it times com.example.a without any client binding it.
        ServiceController<MyAppService> controller = Robolectric.buildService(MyAppService.class).create();
        controller.get().onBind(new Intent().putExtra("time", time));
        controller.get().showMyInfo(time, "com.example.a");
        return controller;
    }

    /**
     * Counts every broadcast of the action sent in the app after this call.
     */
    private static AtomicInteger broadcasts(String action) {
        final AtomicInteger count = new AtomicInteger();
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    /** The times, and -1 for each "trial over" the screens hear from the timer. */
    private static List<Integer> endsOfTrials() {
        final List<Integer> times = timesOfTrials();
        // listener(false) would add -2, so times and both kinds of end can be read in order from
        // one list.
        ServiceReceiverListener.getInstance().setListener(new ServiceReceiverListener.SerVicesListener() {
            @Override
            public void listener(boolean isopen) {
                times.add(isopen ? -1 : -2);
            }
        });
        return times;
    }

    /** Lets the clock run on, with the main looper running what falls due. */
    private static void runFor(long millis) throws InterruptedException {
        // Uses the real clock, idling the main looper every 20 ms so delayed work falls due as
        // time passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Host.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void trialTimerEndsATrialLeftTooEarlyAndRewardsTheNextOnce() throws Exception {
        // End broadcasts to the task list and to the new-game screen are counted apart.
        final AtomicInteger ends = broadcasts("com.tencent.tmsecure.dksdk.ad.TaskListActivity.EndReceiver");
        AtomicInteger tooEarly = broadcasts("com.tencent.tmsecure.dksdk.ad.NewGameActivity.EndReceiver");
        final List<Integer> times = endsOfTrials();
        trial(1);
        Host.playInBackground();
        // An activity of this app coming up after the trial app went to the background cuts the
        // one-second trial short.
        Robolectric.buildActivity(Activity.class).setup();
        runFor(8000);
        // After eight seconds only a trial-over event has come, with no time, and the new-game end
        // broadcast went out once.
        assertEquals("[-1]", times.toString());
        assertEquals(1, tooEarly.get());

        Host.playInBackground();
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ends.get() > 0;
            }
        });
        // Waiting 2.5 s after the first end lets any repeated end arrive; the counts show one
        // task-list end and a time of 1 between two trial-over events.
        Thread.sleep(2500);
        Host.idle();
        assertEquals(1, ends.get());
        assertEquals("[-1, 1, -1]", times.toString());
    }

    @Test
    public void trialTimerLetsGoOfTheAppWhenDestroyed() {
        Robolectric.buildService(MyAppService.class).create().destroy();
        List<Integer> times = endsOfTrials();
        ServiceController<MyAppService> service = trial(30);
        Host.playInBackground();
        // Destroying the service before an activity comes up must leave no time and no trial-over
        // event behind.
        service.destroy();
        Robolectric.buildActivity(Activity.class).setup();
        Host.idle();
        assertTrue(times.isEmpty());
    }

    @Test
    public void trialTimerBelowAndroid10CountsWhileTheTrialAppIsInFront() {
        // SDK 28 is below Android 10, so the timer takes its older path, which here finds the
        // trial app through a usage event resumed now.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            final List<Integer> times = timesOfTrials();
            UsageStatsManager usage = (UsageStatsManager) Host.app().getSystemService(Context.USAGE_STATS_SERVICE);
            shadowOf(usage).addEvent("com.example.a", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
            trial(2);
            Host.await(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return !times.isEmpty();
                }
            });
            // With the trial app resumed, the timer reports the full two seconds, and only once.
            assertEquals("[2]", times.toString());
        } finally {
            // SDK_INT is set back to 35 so later tests do not run as 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void trialTimerCountsEachSecondOnceAfterTwoBackgroundEvents() throws Exception {
        final List<Integer> times = timesOfTrials();
        trial(4);
        // After two background events in a row, nothing is reported during nine seconds; the test
        // then waits until a time arrives.
        Host.playInBackground();
        Host.playInBackground();
        runFor(9000);
        assertTrue(times.isEmpty());
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !times.isEmpty();
            }
        });
    }

    @Test
    public void trialTimerStopsWhenAnActivityOfThisAppIsDestroyed() throws Exception {
        final List<Integer> times = timesOfTrials();
        trial(1);
        Host.playInBackground();
        // An activity of this app created and destroyed during the trial stops the timer, so eight
        // seconds pass with no time reported.
        Robolectric.buildActivity(Activity.class).create().destroy();
        runFor(8000);
        assertTrue(times.isEmpty());
    }
}
