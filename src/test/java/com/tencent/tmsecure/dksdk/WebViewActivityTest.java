/*
 * Robolectric tests of WebViewActivity that drive its WebView, back key and the two JavaScript
 * interfaces it registers under "Android" and "android". setUp registers a Host, calls
 * Host.device(), clears the BootReceiverListener's listener and then builds the activity through
 * open(), so every test starts on a fresh page and with no listener left over. The download tests
 * enqueue a request through a bridge and finish it with Host.done. They then wait on Host events,
 * started activities or ReportServer bodies instead of checking at once, because those results
 * come in later.
 */
package com.tencent.tmsecure.dksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.ad.WebViewActivity;
import com.tencent.tmsecure.dksdk.util.BootReceiverListener;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** The H5 page, its JS download bridge and the reports of an H5 game's download. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://127.0.0.1:9/game.html";
    private static final String APK = "http://127.0.0.1:9/game.apk";
    /**
     * The instance is kept because has and awaitEvent are called on it, while the other Host
     * helpers are static.
     */
    private Host host;
    private WebViewActivity page;
    private WebView web;

    @Before
    public void setUp() {
        host = Host.register();
        Host.device();
        // Starting with no listener lets the installApp test use bootListener() to see that the
        // activity set a new one after the download.
        BootReceiverListener.getInstance().setListener(null);
        open();
    }

    /**
     * aPendingDownloadReportsItsStartOnce calls this again after setting a device id, which
     * replaces page and web with a new activity built while that id is in place.
     */
    private void open() {
        Intent intent = new Intent(Host.app(), WebViewActivity.class).putExtra("Url", PAGE).putExtra("Title", "H5 游戏");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = page.findViewById(R.id.dk_discover_wv);
    }

    @Test
    public void loadsTheUrlUnderItsTitleKeepsToItsSiteAndBackWalksHistory() {
        assertEquals("H5 游戏", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A same-host URL returns false and stays in the WebView. A URL on another host returns
        // true, and the test expects it to have started an activity whose data has that host.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page.html"));
        assertEquals("elsewhere.example", Host.startedActivities().get(0).getData().getHost());
        // With two history entries, back goes to PAGE instead of closing the screen. onKeyDown
        // returning true and isFinishing staying false show that the key was used for going back.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:9/next.html");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(PAGE, web.getUrl());
        assertFalse(page.isFinishing());
    }

    @Test
    public void jsDownloadBridgeDownloadsAndInstalls() throws Exception {
        WebViewActivity.Android bridge = (WebViewActivity.Android) shadowOf(web).getJavascriptInterface("Android");
        // An empty download URL enqueues nothing, so the request count stays 0.
        bridge.Android("game", "");
        assertEquals(0, Host.downloads().getRequestCount());

        bridge.Android("game", APK);
        DownloadManager.Request request = Host.enqueued();
        assertTrue(host.has("onAdClick game H5"));
        Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
        host.awaitEvent("onDownloadFinished " + APK + " H5");
        Host.awaitStarted(Intent.ACTION_VIEW);
        Host.packageAdded("com.example.game");
        assertTrue(host.has("onInstalled game H5"));
    }

    @Test
    public void installAppReportsDownloadInstallAndActivationOfTheRunningDownload() throws Exception {
        final ReportServer server = new ReportServer();
        try {
            // With WRITE_EXTERNAL_STORAGE denied, InstallAPP enqueues nothing. Once the permission
            // is granted, the result for request code 1024 makes the activity enqueue that held
            // download.
            shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            WebViewActivity.window bridge = (WebViewActivity.window) shadowOf(web).getJavascriptInterface("android");
            bridge.InstallAPP(APK, "game", "pos1", new int[]{1, 2});
            assertEquals(0, Host.downloads().getRequestCount());
            shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            page.onRequestPermissionsResult(1024, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            DownloadManager.Request request = Host.enqueued();
            // A second InstallAPP while the first download is still running is expected only to
            // show the downloading toast.
            bridge.InstallAPP("http://127.0.0.1:9/other.apk", "other", "pos2", new int[]{3});
            assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
            Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
            host.awaitEvent("onDownloadFinished " + APK + " H5");
            // The installer's VIEW intent points at a file named after the MD5 of the APK URL plus
            // ".apk", not after the URL's own file name.
            assertTrue(Host.awaitStarted(Intent.ACTION_VIEW).getData().getPath().endsWith(ToolUtil.getMD5(APK) + ".apk"));
            Host.await(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return bootListener() != null;
                }
            });
            // The first report, phase=6, is form encoded. Its context is the int array {1, 2}
            // written as "[1, 2]" and then URL encoded, next to empty-or-set imei and account_id
            // fields.
            String downloaded = server.bodies.get(0);
            assertTrue(downloaded, downloaded.startsWith("/extfe/reportGdt ") && downloaded.contains("phase=6")
                    && downloaded.contains("positionId=pos1") && downloaded.contains("imei=")
                    && downloaded.contains("account_id=") && downloaded.contains("context=" + URLEncoder.encode("[1, 2]", "UTF-8")));

            // After the package is added the test waits for three bodies. Body 1 is the phase 7
            // report sent as JSON, where context is a real array [1,2], and body 2 is the
            // form-encoded phase 8 report.
            Host.packageAdded("com.example.game");
            Host.await(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return server.bodies.size() >= 3;
                }
            });
            String installed = server.bodies.get(1);
            assertTrue(installed, installed.contains("\"phase\":\"7\"") && installed.contains("\"positionId\":\"pos1\"")
                    && installed.contains("\"context\":[1,2]"));
            assertTrue(server.bodies.get(2), server.bodies.get(2).contains("phase=8") && server.bodies.get(2).contains("positionId=pos1")
                    && server.bodies.get(2).contains("context=" + URLEncoder.encode("[1, 2]", "UTF-8")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPendingDownloadReportsItsStartOnce() throws Exception {
        // The device id is set before the activity is reopened, so the phase 5 report can be
        // checked for it.
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        open();
        final ReportServer server = new ReportServer();
        try {
            ((WebViewActivity.window) shadowOf(web).getJavascriptInterface("android")).InstallAPP(APK, "game", "pos1", new int[]{1});
            DownloadManager.Request request = Host.enqueued();
            // The request is held in STATUS_PENDING for 300 ms before it is finished, which gives
            // the activity time to see it pending.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            Thread.sleep(300);
            Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
            Host.await(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return server.bodies.toString().contains("phase=6");
                }
            });
            // The test counts the phase 5 bodies that carry the device id and expects exactly one,
            // so a start that was seen more than once must not be reported twice.
            int starts = 0;
            for (String body : server.bodies) {
                starts += body.contains("\"phase\":\"5\"") && body.contains("860000000000001") ? 1 : 0;
            }
            assertEquals(1, starts);
        } finally {
            server.stop();
        }
    }

    /**
     * This reads the singleton's private "listener" field by reflection. A missing or renamed
     * field fails the test as an AssertionError.
     */
    private static Object bootListener() {
        try {
            Field listener = BootReceiverListener.class.getDeclaredField("listener");
            listener.setAccessible(true);
            return listener.get(BootReceiverListener.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
