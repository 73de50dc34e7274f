/*
 * Robolectric tests driving TxRewardVideoActivity, PlayGiveCoinActivity and TxRedActivity through
 * their intents, the main looper's clock, clicks and touches, downloads and package installs. Each
 * test checks the event strings found in host and the activities started. setUp runs
 * Host.register, keeping its result as host, and Host.device before every test. Every ad comes
 * from Host.ad for the single package PKG, as APP or H5.
 */
package com.tencent.tmsecure.dksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.MyStyleAdEntity;
import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.ad.PlayGiveCoinActivity;
import com.tencent.tmsecure.dksdk.ad.TaskListActivity;
import com.tencent.tmsecure.dksdk.ad.TxRedActivity;
import com.tencent.tmsecure.dksdk.ad.TxRewardVideoActivity;
import com.tencent.tmsecure.dksdk.ad.WebViewActivity;
import com.tencent.tmsecure.dksdk.util.BootReceiver;
import com.tencent.tmsecure.dksdk.util.TaskDatabaseHelper;
import com.tencent.tmsecure.dksdk.util.ToastHideListener;
import com.tencent.tmsecure.dksdk.util.ToolUtil;
import com.tmsdk.module.ad.StyleAdEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The reward video, the coin interstitial and the red packet. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    /**
     * Package of every test ad; download, install and event texts are all built from it.
     */
    private static final String PKG = "com.example.ad";
    private Host host;

    @Before
    public void setUp() {
        host = Host.register();
        Host.device();
    }

    /**
     * Copies the extras into a new intent aimed at the screen; setup drives the activity through
     * create, start and resume before Host.idle runs.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        Intent intent = new Intent(extras).setClass(Host.app(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Default SetInfo plus the ad entity; tests that need other settings put "setInfo" again,
     * which replaces this extra.
     */
    private static Intent ad(StyleAdEntity.AD_TYPE type) {
        return new Intent().putExtra("setInfo", new SetInfo()).putExtra("MyAdEntity", Host.ad(PKG, type));
    }

    /**
     * Advances the main looper's clock, running the delayed posts that fall due, which is what
     * moves the countdowns.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void rewardVideoPlaysCountsDownAndCloses() {
        TxRewardVideoActivity video = start(TxRewardVideoActivity.class, ad(StyleAdEntity.AD_TYPE.APP));
        // The countdown starts at 25 seconds and showing the screen reports onShow with the ad
        // type.
        assertTrue(Host.texts(video.getWindow().getDecorView()).contains("25s"));
        assertTrue(host.has("onShow video APP"));
        View bar = video.findViewById(R.id.ad_rl);
        TextView countdown = video.findViewById(R.id.time_djs);
        // Steps one second at a time, up to 25 times, until "19s" shows; the ad bar must stay
        // hidden at every step.
        for (int i = 0; i < 25 && !"19s".equals(countdown.getText().toString()); i++) {
            assertEquals(View.GONE, bar.getVisibility());
            idleFor(1);
        }
        assertEquals(View.GONE, bar.getVisibility());
        // One more second gives "18s" and the bar appears, i.e. the bar shows after 7 seconds of
        // play.
        idleFor(1);
        assertEquals("18s", countdown.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(Host.texts(bar).contains("main " + PKG));
        // Nineteen more seconds run past zero, so the close button and the ad layout appear and
        // onPlayed is recorded.
        idleFor(19);
        assertEquals(View.VISIBLE, video.findViewById(R.id.shut).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.fl_view_layout).getVisibility());
        assertTrue(host.has("onPlayed video"));

        // Closing after a full play reports success and finishes the screen.
        video.findViewById(R.id.shut).performClick();
        assertTrue(host.has("onClosed video true 广告播放完毕 show"));
        assertTrue(video.isFinishing());
    }

    /** A finger taps the view where it is shown. */
    private static void tap(Activity activity, View view) {
        Host.idle();
        int[] at = new int[2];
        // Window coordinates are what the decor view expects, so its centre is computed from
        // these.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, at the same point, is read as a click.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /**
     * Writes a TaskLists row holding only the package name, the other columns null, so the screen
     * finds a waiting task.
     */
    private static void task(String pkg) {
        ContentValues row = new ContentValues();
        row.put("mPkgName", pkg);
        new TaskDatabaseHelper(Host.app(), "TaskLists.db", null, 1).getWritableDatabase().insert("TaskLists", null, row);
    }

    @Test
    public void rewardVideoButtonTapDownloadsASecondAppAdRecordsInstallsAndOpens() throws Exception {
        task("com.example.first");
        TxRewardVideoActivity video = start(TxRewardVideoActivity.class, ad(StyleAdEntity.AD_TYPE.APP));
        // Waits up to 10 seconds for the button to be shown, since tap needs it on screen.
        for (int i = 0; i < 10 && !video.findViewById(R.id.item_ad_big_pic_btn).isShown(); i++) {
            idleFor(1);
        }
        tap(video, video.findViewById(R.id.item_ad_big_pic_btn));
        DownloadManager.Request request = Host.enqueued();
        assertTrue(host.has("onAdClick " + PKG + " video"));
        // The apk file name is the MD5 of the download url plus ".apk".
        String apk = ToolUtil.getMD5(Host.ad(PKG, StyleAdEntity.AD_TYPE.APP).mDownloadUrl) + ".apk";
        assertEquals(apk, shadowOf(request).getDestination().getLastPathSegment());
        Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
        host.awaitEvent("onDownloadFinished " + PKG + " video");

        // After the download the ad's package is in TaskLists exactly once, next to the task
        // inserted first.
        Cursor rows = new TaskDatabaseHelper(Host.app(), "TaskLists.db", null, 1).getReadableDatabase()
                .query("TaskLists", new String[]{"mPkgName"}, "mPkgName = ?", new String[]{PKG}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        // An ACTION_VIEW activity is started to install the apk.
        Host.awaitStarted(Intent.ACTION_VIEW);

        // Reporting the package as added must record onInstalled and launch the app.
        Host.packageAdded(PKG);
        assertTrue(host.has("onInstalled " + PKG + " video"));
        Host.awaitStarted(PKG);
    }

    @Test
    public void rewardVideoOpensAnInstalledAppOrTheH5Page() {
        Host.install(PKG);
        // An installed app opens straight away and is reported active, with no download.
        start(TxRewardVideoActivity.class, ad(StyleAdEntity.AD_TYPE.APP)).findViewById(R.id.ad_rl).performClick();
        assertTrue(host.has("report.onAppActive 0"));
        Host.awaitStarted(PKG);

        // An H5 ad opens WebViewActivity with the ad's jump url and subtitle as extras.
        start(TxRewardVideoActivity.class, ad(StyleAdEntity.AD_TYPE.H5)).findViewById(R.id.fl_view_layout).performClick();
        Intent page = Host.startedActivities().get(0);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        MyStyleAdEntity h5 = Host.ad(PKG, StyleAdEntity.AD_TYPE.H5);
        assertEquals(h5.mJumpUrl, page.getStringExtra("Url"));
        assertEquals(h5.mSubTitle, page.getStringExtra("Title"));
    }

    @Test
    public void rewardVideoInstallsAnApkAlreadyDownloadedAndOpensIt() throws Exception {
        // An apk with the expected name already in external Download means the click goes straight
        // to install, with no download.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/" + ToolUtil.getMD5(Host.ad(PKG, StyleAdEntity.AD_TYPE.APP).mDownloadUrl) + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        start(TxRewardVideoActivity.class, ad(StyleAdEntity.AD_TYPE.APP)).findViewById(R.id.ad_rl).performClick();
        Host.awaitStarted(Intent.ACTION_VIEW);
        Host.packageAdded(PKG);
        assertTrue(host.has("onInstalled " + PKG + " video"));
        Host.awaitStarted(PKG);
    }

    /**
     * With show_transfer_dialog 1 and a task waiting, closing shows a dialog built from the
     * SetInfo texts instead of reporting onClosed.
     */
    @Test
    public void rewardVideoCloseOffersTheTrialListWhenTasksWait() {
        task("com.example.waiting");
        SetInfo setInfo = new SetInfo();
        setInfo.setShow_transfer_dialog(1);
        setInfo.setAlertTxtOne("去试玩");
        setInfo.setAlertTxtSecond("还有任务等你");
        TxRewardVideoActivity video = start(TxRewardVideoActivity.class, ad(StyleAdEntity.AD_TYPE.APP).putExtra("setInfo", setInfo));
        // Twenty-five seconds lets the video run out so the close button can be pressed.
        idleFor(25);
        video.findViewById(R.id.shut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("还有任务等你", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // dialog_b_cancel carries the play text, and pressing it opens TaskListActivity with time
        // 30 and finishes the video.
        Button play = dialog.findViewById(R.id.dialog_b_cancel);
        assertEquals("去试玩", play.getText().toString());
        assertFalse(host.has("onClosed video true 广告播放完毕 show"));

        play.performClick();
        Intent list = Host.startedActivities().get(0);
        assertEquals(TaskListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(30, list.getIntExtra("time", 0));
        assertTrue(video.isFinishing());
    }

    @Test
    public void screensWithoutAnAdReportTheFailureAndClose() {
        // Without "MyAdEntity" each screen finishes at once and reports the failure with its own
        // type word, video or app.
        Intent noAd = new Intent().putExtra("setInfo", new SetInfo());
        assertTrue(start(TxRewardVideoActivity.class, noAd).isFinishing());
        assertTrue(host.has("onLoadFail 获取广告失败，请重试 video"));
        assertTrue(start(TxRedActivity.class, noAd).isFinishing());
        assertTrue(host.has("onLoadFail 获取广告失败，请重试 app"));
    }

    @Test
    public void coinInterstitialDownloadsInstallsAndCloses() throws Exception {
        // coinNum 20 is shown as "+20金币"; the day's count of claims may be any number of digits.
        PlayGiveCoinActivity coin = start(PlayGiveCoinActivity.class, ad(StyleAdEntity.AD_TYPE.APP).putExtra("coinNum", 20));
        assertEquals("+20金币", ((TextView) coin.findViewById(R.id.add_coin_num)).getText().toString());
        assertTrue(((TextView) coin.findViewById(R.id.num_down)).getText().toString().matches("今日已有\\d+人领取奖励"));
        assertTrue(host.has("onShow plaque APP"));

        coin.findViewById(R.id.item_ad_big_pic_btn).performClick();
        DownloadManager.Request request = Host.enqueued();
        assertTrue(host.has("onAdClick " + PKG + " plaque"));
        // The download is reported running with the progress view, then done; the progress view
        // must end GONE.
        Host.running(request, coin.findViewById(R.id.id_progress));
        Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
        host.awaitEvent("onDownloadFinished " + PKG + " plaque");
        Host.awaitVisibility(coin.findViewById(R.id.id_progress), View.GONE);
        Host.awaitStarted(Intent.ACTION_VIEW);
        Host.packageAdded(PKG);
        assertTrue(host.has("onInstalled " + PKG + " plaque"));

        // Closing through the dislike icon reports false with empty texts and finishes.
        coin.findViewById(R.id.dk_dislike_icon).performClick();
        assertTrue(host.has("onClosed plaque false  "));
        assertTrue(coin.isFinishing());
    }

    @Test
    public void coinInterstitialOpensAnInstalledAppAndHidesAZeroCoin() {
        Host.install(PKG);
        PlayGiveCoinActivity coin = start(PlayGiveCoinActivity.class, ad(StyleAdEntity.AD_TYPE.APP));
        // Without coinNum the coin text is INVISIBLE, keeping its space in the layout.
        assertEquals(View.INVISIBLE, coin.findViewById(R.id.add_coin_num).getVisibility());
        coin.findViewById(R.id.ad_rl).performClick();
        assertTrue(host.has("report.onAppActive 0"));
        Host.awaitStarted(PKG);
        assertTrue(coin.isFinishing());
    }

    @Test
    public void refusedStoragePermissionShowsTheSelectDialog() {
        // With storage refused, the click enqueues no download.
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayGiveCoinActivity coin = start(PlayGiveCoinActivity.class, ad(StyleAdEntity.AD_TYPE.APP));
        coin.findViewById(R.id.ad_rl).performClick();
        assertEquals(0, Host.downloads().getRequestCount());
        // A refused result for request 1024 shows the 温馨提示 dialog, and its negative button
        // dismisses it.
        coin.onRequestPermissionsResult(1024, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void redPacketDownloadsOnceAllowedInstallsAndTimesTheTrialOnceUsageIsAllowed() throws Exception {
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TxRedActivity red = start(TxRedActivity.class, ad(StyleAdEntity.AD_TYPE.APP)
                .putExtra("mSwtime", 1).putExtra("mShowCoin", "5").putExtra("closeSecond", 3));
        List<String> shown = Host.texts(red.getWindow().getDecorView());
        // Passing shown as the message prints every text on the screen when the check fails.
        assertTrue(shown.toString(), shown.contains("+5null") && shown.contains("3") && shown.contains("sub " + PKG));
        assertTrue(host.has("onShow app APP"));

        Button download = red.findViewById(R.id.btn_red_download);
        download.performClick();
        // The click first asks for storage with request code 1024 and enqueues nothing.
        assertEquals(1024, shadowOf(red).getLastRequestedPermission().requestCode);
        assertEquals(0, Host.downloads().getRequestCount());
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        red.onRequestPermissionsResult(1024, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager.Request request = Host.enqueued();
        // After the grant exactly one click event and one click report are recorded, so the retry
        // does not count the click twice.
        assertEquals(1, Collections.frequency(host.events, "onAdClick " + PKG + " app"));
        assertEquals(1, Collections.frequency(host.events, "report.onAdClick 0"));
        Host.running(request, red.findViewById(R.id.view_progress));
        // While the download runs, the download button is GONE; once it is done, it reads 安装应用.
        assertEquals(View.GONE, download.getVisibility());
        Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
        host.awaitEvent("onDownloadFinished " + PKG + " app");
        Host.awaitVisibility(red.findViewById(R.id.view_progress), View.GONE);
        assertEquals("安装应用", download.getText().toString());
        Host.awaitStarted(Intent.ACTION_VIEW);

        // Another package being added must not count as this ad's install.
        Host.packageAdded("com.example.other");
        assertFalse(host.has("onInstalled " + PKG + " app"));
        Host.packageAdded(PKG);
        assertTrue(host.has("onInstalled " + PKG + " app"));
        // After the install the button offers 开始试玩.
        assertEquals("开始试玩", download.getText().toString());
        // With the usage-access screen present and no usage stats yet, the click opens that screen
        // for a result instead of starting the trial.
        Host.usageAccessScreen();
        download.performClick();
        Intent settings = shadowOf(red).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        long now = System.currentTimeMillis();
        // A daily usage record for PKG makes the stats list non-empty, so when the result comes
        // back the trial launches PKG.
        shadowOf((UsageStatsManager) Host.app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(PKG).setFirstTimeStamp(now - 2000).setLastTimeStamp(now - 1000).build());
        shadowOf(red).receiveResult(settings, Activity.RESULT_OK, null);
        Host.awaitStarted(PKG);
        // Playing in the background leads to the awaken report with 0 and the screen finishing.
        Host.playInBackground();
        host.awaitEvent("report.onAwakened " + PKG + " 0");
        assertTrue(host.has("report.onAppActive 0"));
        Host.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return red.isFinishing();
            }
        });
    }

    @Test
    public void redPacketTakesSetInfoDefaultsAndAsksBeforeClosing() {
        // With no coin extras, point 10 and the credit name from SetInfo give "+10.0金币", one
        // decimal place.
        SetInfo setInfo = new SetInfo();
        setInfo.setPoint(10);
        setInfo.setCreditName("金币");
        ActivityController<TxRedActivity> screen = Robolectric.buildActivity(TxRedActivity.class,
                ad(StyleAdEntity.AD_TYPE.APP).putExtra("setInfo", setInfo).setClass(Host.app(), TxRedActivity.class)).setup();
        // the player comes back, e.g. from the trial app: still one install listener
        screen.pause().stop().restart().start().resume();
        int boots = 0;
        // Counts BootReceiver instances registered for PKG's install broadcast; exactly one must
        // remain after the restart cycle.
        for (BroadcastReceiver receiver : shadowOf(Host.app()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)))) {
            boots += receiver instanceof BootReceiver ? 1 : 0;
        }
        assertEquals(1, boots);
        TxRedActivity red = screen.get();
        assertEquals("+10.0金币", ((TextView) red.findViewById(R.id.tv_red_item_coin)).getText().toString());

        // An array so the anonymous listener can write the flag back to the test.
        final boolean[] toastHidden = new boolean[1];
        ToastHideListener.getInstance().setListener(new ToastHideListener.ToastListener() {
            @Override
            public void listener(boolean hide) {
                toastHidden[0] = hide;
            }
        });
        // Closing first asks in a dialog that shows the coin amount; its cancel button keeps the
        // screen open.
        red.findViewById(R.id.btn_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("+10.0金币"));
        dialog.findViewById(R.id.dialog_b_cancel).performClick();
        assertFalse(red.isFinishing());
        red.findViewById(R.id.btn_close).performClick();
        // dialog_b_space confirms the close: onClosed is reported, the toast listener gets true
        // and the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_b_space).performClick();
        assertTrue(host.has("onClosed app true 广告播放完毕 closed"));
        assertTrue(toastHidden[0]);
        assertTrue(red.isFinishing());
    }
}
