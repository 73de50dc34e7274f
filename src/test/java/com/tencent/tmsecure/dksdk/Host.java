/*
 * Plays the host app in tests, implementing the SDK's three listener interfaces so every callback
 * appends a labelled string to one shared events list. Static helpers shape Robolectric's shadow
 * device: installed packages with launcher activities, the download service and its requests,
 * permissions and the usage-access screen. Other helpers advance the main looper one frame at a
 * time and poll for conditions against a real-time deadline. register must run before a screen is
 * built; the await helpers depend on idle, which depends on the Choreographer being paused there.
 */
package com.tencent.tmsecure.dksdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.MyStyleAdEntity;
import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.listener.TrialPlayListenerManage;
import com.tencent.tmsecure.dksdk.listener.TrialPlayloadListener;
import com.tencent.tmsecure.dksdk.util.DkAppDownloadListener;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.ReportListener;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.SharedPreferences;
import com.tmsdk.module.ad.StyleAdEntity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A host app's part in tests: its listeners on the SDK's managers, which record every event, and
 * the device around it (installed apps, the download service, permissions).
 */
public class Host implements DkAppDownloadListener, ReportListener, TrialPlayloadListener {
    /**
     * Callbacks may append from other threads while a test reads. has() locks the same monitor, so
     * a read never interleaves with an append.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static Host register() {
        // frames (the screens' endless button animations) run only as the test's clock moves
        ShadowChoreographer.setPaused(true);
        Host host = new Host();
        // Points each manager at the new Host, so screens built afterwards report to this
        // instance.
        DownloadListenerManage.getInstance().setDownStateListener(host);
        ReportListenerManage.getInstance().setReportListener(host);
        TrialPlayListenerManage.getInstance().setTrialPlayListener(host);
        return host;
    }

    public boolean has(String event) {
        synchronized (events) {
            return events.contains(event);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * All fields derive from the package name. For "com.example.a" the subtitle is "sub
     * com.example.a" and the download URL ends in "/com.example.a.apk", which is how tests find a
     * game's row in the shown texts.
     */
    public static MyStyleAdEntity ad(String pkg, StyleAdEntity.AD_TYPE type) {
        MyStyleAdEntity ad = new MyStyleAdEntity();
        ad.mPkgName = pkg;
        ad.mAdType = type;
        ad.mMainTitle = "main " + pkg;
        ad.mSubTitle = "sub " + pkg;
        ad.mDownloadUrl = "http://127.0.0.1:9/" + pkg + ".apk";
        ad.mJumpUrl = "http://127.0.0.1:9/" + pkg + ".html";
        ad.mVideoUrl = "http://127.0.0.1:9/" + pkg + ".mp4";
        return ad;
    }

    /**
     * Same naming as ad, for the list entries passed in the launch intent's "list" extra.
     */
    public static StyleAdEntityList game(String pkg) {
        StyleAdEntityList game = new StyleAdEntityList();
        game.mPkgName = pkg;
        game.mMainTitle = "main " + pkg;
        game.mSubTitle = "sub " + pkg;
        game.mDownloadUrl = "http://127.0.0.1:9/" + pkg + ".apk";
        return game;
    }

    /** The system download service is there and enabled, and storage and phone are granted. */
    public static void device() {
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.android.providers.downloads"));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The device has the usage-access settings screen, and the app has no access yet. */
    public static void usageAccessScreen() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        // Resolving ACTION_USAGE_ACCESS_SETTINGS now finds a target; no usage permission is
        // granted here.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
    }

    /**
     * Carries only the package name, which is all the shadow package manager needs to report the
     * app as installed.
     */
    private static PackageInfo packageInfo(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        return info;
    }

    /** An installed app with a launcher activity. */
    public static void install(String pkg) {
        // installPackage alone gives no launch intent. The MAIN/LAUNCHER filter on "<pkg>.Main"
        // lets the screen resolve and start the app, so a started intent's package identifies
        // which game was opened.
        shadowOf(app().getPackageManager()).installPackage(packageInfo(pkg));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The app is installed and the system says so. */
    public static void packageAdded(String pkg) {
        install(pkg);
        // Uses the "package:<name>" data form; the idle delivers the broadcast to receivers on the
        // main looper.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    public static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Waits for the screen's next download request. */
    public static DownloadManager.Request enqueued() {
        final ShadowDownloadManager downloads = downloads();
        final DownloadManager.Request[] request = new DownloadManager.Request[1];
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Scans ids from 0 to one past the request count, skipping ids with no request.
                // Status 0 means no test step has set a status yet, so requests already driven by
                // running or done are passed over and the next new one is returned.
                for (long id = 0; id <= downloads.getRequestCount() + 1; id++) {
                    DownloadManager.Request r = downloads.getRequest(id);
                    if (r != null && shadowOf(r).getStatus() == 0) {
                        request[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return request[0];
    }

    /**
     * The download runs to 40% and pauses (so the screen's polling stops sending progress);
     * waits until the screen shows its progress view.
     */
    public static void running(DownloadManager.Request request, final View progress) throws InterruptedException {
        // Reports 40 of 100 bytes. The real-time sleep gives the screen's polling a chance to read
        // the running state before the pause stops further progress.
        shadowOf(request).setTotalSize(100);
        shadowOf(request).setBytesSoFar(40);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        Thread.sleep(200);
        shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
        awaitVisibility(progress, View.VISIBLE);
    }

    /** The download ends; a successful one leaves its file in the public Download folder. */
    public static void done(DownloadManager.Request request, int status) throws Exception {
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The file is named after the destination's last path segment; a destination ending in
            // "a.apk" yields Download/a.apk under external storage, created empty. Other statuses
            // change only the status, leaving size and bytes as they were.
            File file = new File(Environment.getExternalStorageDirectory(), "Download/" + shadowOf(request).getDestination().getLastPathSegment());
            file.getParentFile().mkdirs();
            file.createNewFile();
            shadowOf(request).setTotalSize(100);
            shadowOf(request).setBytesSoFar(100);
        }
        shadowOf(request).setStatus(status);
    }

    /** The opened app takes the foreground: the screen turns off, and the timer counts. */
    public static void playInBackground() {
        idle();
        idle(); // the screen's timer service has connected
        // The screen-off broadcast is what the screen's timer waits for before counting played
        // time.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    /** Runs what the main looper has due, and one frame (layout and animations). */
    public static void idle() {
        // Advances the looper clock 17 ms, about one 60 Hz frame. With the Choreographer paused in
        // register, frames and animations move only by this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Runs the main looper until the condition holds, 20 s at most. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each loop moves the looper clock by one frame.
        // The 10 ms sleep lets background threads progress between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more frame after the condition holds, so follow-up work posted alongside it has run
        // before the test asserts.
        idle();
    }

    public void awaitEvent(final String event) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return has(event);
            }
        });
    }

    /** Waits until the screens have saved the value under the key. */
    public static void awaitSaved(final String key, final String value) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Comparing from the expected value means a missing key never matches and never
                // throws.
                return value.equals(SharedPreferences.getInstance(app()).getString(key));
            }
        });
    }

    /** Waits until the screens start an activity with this action, or in this package. */
    public static Intent awaitStarted(final String actionOrPackage) {
        final Intent[] found = new Intent[1];
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each poll drains the started queue. Intents that do not match are lost to later
                // calls, and when several match, the last one wins.
                for (Intent intent : startedActivities()) {
                    if (actionOrPackage.equals(intent.getAction())
                            || (intent.getComponent() != null && actionOrPackage.equals(intent.getComponent().getPackageName()))) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the view has the visibility. */
    public static void awaitVisibility(final View view, final int visibility) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view.getVisibility() == visibility;
            }
        });
    }

    public static List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes what it returns, so each call yields only activities
        // started since the previous call.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        return started;
    }

    /** The texts a person sees in the view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view drops its whole subtree. Visible views of zero size or off screen
        // are still counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; order is depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Events read "<callback> <args>", as in "onAdClick com.example.a k".
     */
    @Override public void onAdClick(String pkgName, String adkey) { events.add("onAdClick " + pkgName + " " + adkey); }
    @Override public void onDownloadFinished(String pkgName, String adkey) { events.add("onDownloadFinished " + pkgName + " " + adkey); }
    @Override public void onInstalled(String pkgName, String adkey) { events.add("onInstalled " + pkgName + " " + adkey); }
    @Override public void onAwakened(int successCount) { events.add("onAwakened " + successCount); }
    @Override public void onShow(String adkey, String type) { events.add("onShow " + adkey + " " + type); }
    @Override public void onLoadFail(String mes, String adkey) { events.add("onLoadFail " + mes + " " + adkey); }
    @Override public void onClosed(String adkey, boolean isPlay, String mes, String type) { events.add("onClosed " + adkey + " " + isPlay + " " + mes + " " + type); }
    @Override public void onPlayed(String adkey) { events.add("onPlayed " + adkey); }
    /**
     * ReportListener callbacks carry a "report." prefix to tell them apart from the download
     * listener's callbacks of the same name.
     */
    @Override public void onShow(int value) { events.add("report.onShow " + value); }
    @Override public void onAdClick(int value) { events.add("report.onAdClick " + value); }
    @Override public void onDown(int value) { events.add("report.onDown " + value); }
    /**
     * The path argument is not recorded, so tests match only on the value.
     */
    @Override public void onDownloadFinished(int value, String path) { events.add("report.onDownloadFinished " + value); }
    @Override public void onInstalled(int value) { events.add("report.onInstalled " + value); }
    @Override public void onAppActive(int value) { events.add("report.onAppActive " + value); }
    @Override public void onAwakened(StyleAdEntity entity, int value) { events.add("report.onAwakened " + entity.mPkgName + " " + value); }
    /**
     * Trial callbacks carry "trial.", giving strings like "trial.onAwaken 3" that the day-tab
     * tests check for.
     */
    @Override public void onAwaken(int id) { events.add("trial.onAwaken " + id); }
}
