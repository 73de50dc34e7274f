/*
 * Checks three SDK helpers on Robolectric's fake device: the apk download helper, the JSON parsing
 * of server answers, and the managers that pass events on to whatever listener the host has set.
 * The download test enqueues two downloads, answers path queries through a small downloads
 * provider and sends one completion broadcast per id, checking that each starts just its own
 * install. The image test serves two PNGs of different widths from a local HTTP server, so the
 * width found in each ImageView shows which answer it got. The listener test feeds every manager
 * into one shared list and checks the whole order at the end.
 */
package com.tencent.tmsecure.dksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tmsecure.dksdk.Bean.ResponseInfo;
import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.listener.SplashInteractionListener;
import com.tencent.tmsecure.dksdk.listener.SplashListenerManage;
import com.tencent.tmsecure.dksdk.util.BootReceiver;
import com.tencent.tmsecure.dksdk.util.BootReceiverListener;
import com.tencent.tmsecure.dksdk.util.DataParseComm;
import com.tencent.tmsecure.dksdk.util.DkOnDataListener;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.MyImageLoader;
import com.tencent.tmsecure.dksdk.util.OnDataListenerManage;
import com.tmsdk.module.ad.StyleAdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The apk download helper, the server JSON parsing and the hand-off to the host. */
@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {

    @Test
    public void eachDownloadsCompletionStartsOnlyItsOwnInstall() throws Exception {
        Host.register();
        Host.device();
        new DownloadUtils(Host.app()).downloadApk("http://127.0.0.1:9/demo.apk", "Demo");
        DownloadManager.Request request = Host.enqueued();
        assertEquals("Demo", shadowOf(request).getTitle().toString());
        // The first download is finished before the second starts, so the test has two separate
        // downloads, read by the loop below as ids 0 and 1 in the order they were enqueued.
        Host.done(request, DownloadManager.STATUS_SUCCESSFUL);
        new DownloadUtils(Host.app()).downloadApk("http://127.0.0.1:9/other.apk", "Other");
        Host.done(Host.enqueued(), DownloadManager.STATUS_SUCCESSFUL);
        // the device's downloads provider, which tells where a finished download lies
        ShadowContentResolver.registerProviderInternal("downloads", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                // The id at the end of the queried URI picks the enqueued request, and its
                // destination's last segment gives the file name, e.g. demo.apk for id 0.
                String name = shadowOf(Host.downloads().getRequest(ContentUris.parseId(uri))).getDestination().getLastPathSegment();
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                // a newer provider tells no file path for the second download
                cursor.addRow(new Object[]{name.equals("other.apk") ? null : new File(Environment.getExternalStorageDirectory(), "Download/" + name).getPath()});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Each id is broadcast on its own and the main looper run, so each round sees only the
        // install started for that one completion.
        for (long id = 0; id <= 1; id++) {
            Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            Host.idle();
            List<Intent> installs = Host.startedActivities();
            assertEquals(1, installs.size());
            assertEquals(Intent.ACTION_VIEW, installs.get(0).getAction());
            assertEquals("application/vnd.android.package-archive", installs.get(0).getType());
            // With a file path, id 0 is installed through the app's own file provider as
            // /Download/demo.apk; with the path missing, id 1 uses the downloads content URI that
            // ends in /1.
            assertEquals(id == 0 ? Host.app().getPackageName() + ".fileprovider" : "downloads", installs.get(0).getData().getAuthority());
            assertTrue(installs.get(0).getData().getPath().endsWith(id == 0 ? "/Download/demo.apk" : "/1"));
        }
        // both downloads are over: nothing listens any more
        assertTrue(shadowOf(Host.app()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    /**
     * A square black RGB PNG whose side is width pixels; the decoded bitmap's width tells which
     * image a view received.
     */
    private static byte[] png(int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void imageLoaderPutsEachImageInItsOwnViewAndCaches() throws Exception {
        final byte[] small = png(3);
        final byte[] large = png(5);
        // Port 0 lets the system choose a free port, which is read back when the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] image = exchange.getRequestURI().getPath().equals("/small.png") ? small : large;
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String at = "http://127.0.0.1:" + server.getAddress().getPort();
            MyImageLoader loader = new MyImageLoader();
            final ImageView first = new ImageView(Host.app());
            final ImageView second = new ImageView(Host.app());
            loader.showImageByThread(first, at + "/small.png");
            loader.showImageByThread(second, at + "/large.png");
            // The loader fetches on other threads, so the test waits until both views have a
            // drawable before checking them.
            Host.await(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return first.getDrawable() != null && second.getDrawable() != null;
                }
            });
            // Widths 3 and 5 show the two loads did not swap or share images, even though one
            // loader ran both at once.
            assertEquals(3, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
            assertEquals(5, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());

            Bitmap cached = ((BitmapDrawable) first.getDrawable()).getBitmap();
            // The cache is checked on its own: a bitmap put under a key comes back as the same
            // object.
            loader.addBitmapToCache("small", cached);
            assertSame(cached, loader.getBitmapFromCache("small"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverJsonIsParsedAndEmptyInputGivesNull() {
        // code maps to status and msg to message, while data stays the raw string [1] rather than
        // a parsed array.
        ResponseInfo response = DataParseComm.parseResponseInfo("{\"code\":200,\"msg\":\"ok\",\"data\":\"[1]\"}");
        assertEquals(200, response.getStatus());
        assertEquals("ok", response.getMessage());
        assertEquals("[1]", response.getResult());
        // An empty answer gives null rather than an object with default fields.
        assertNull(DataParseComm.parseResponseInfo(""));

        SetInfo set = DataParseComm.parseSetInfo("{\"show_ad\":1,\"show_ad_detail\":{\"app\":1,\"h5\":2,\"coupon\":3,\"video\":4},"
                + "\"show_transfer_dialog\":1,\"alert_txt_one\":\"去试玩\",\"alert_txt_two\":\"还有任务\"}");
        assertEquals(1, set.getShowAd());
        assertEquals(1, set.getShowAdInfo().getAppshow());
        assertEquals(2, set.getShowAdInfo().getH5show());
        assertEquals(3, set.getShowAdInfo().getCouponshow());
        assertEquals(4, set.getShowAdInfo().getVideoshow());
        assertEquals(1, set.getShow_transfer_dialog());
        assertEquals("去试玩", set.getAlertTxtOne());
        assertEquals("还有任务", set.getAlertTxtSecond());
        // show_ad_detail may also arrive as a string that holds JSON; its escaped form here still
        // yields video 4.
        assertEquals(4, DataParseComm.parseSetInfo("{\"show_ad_detail\":\"{\\\"video\\\":4}\"}").getShowAdInfo().getVideoshow());
        assertNull(DataParseComm.parseSetInfo(""));
    }

    @Test
    public void managersHandEventsToTheHostAndDropThemWithoutOne() {
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        BootReceiverListener.getInstance().setListener(new BootReceiverListener.BootListener() {
            @Override
            public void listener(String packageData) {
                got.add(packageData);
            }
        });
        BootReceiver receiver = new BootReceiver();
        // Only PACKAGE_ADDED reaches the boot listener, carrying the Intent's data string
        // package:com.example.a; the removal is dropped.
        receiver.onReceive(Host.app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")));
        receiver.onReceive(Host.app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.b")));
        assertEquals(Collections.singletonList("package:com.example.a"), got);

        OnDataListenerManage.getInstance().setDkOnDataListener(new DkOnDataListener() {
            @Override
            public void onLoadSuccess(List<StyleAdEntity> list, String ip) {
                got.add("loaded " + list.size() + " " + ip);
            }

            @Override
            public void onLoadFail(String s, String ip) {
                got.add("failed " + s + " " + ip);
            }
        });
        // One entity with video as the second argument comes out as loaded 1 video in the shared
        // list.
        OnDataListenerManage.getInstance().onSucess(Collections.singletonList(new StyleAdEntity()), "video");
        OnDataListenerManage.getInstance().onLoadFail("empty", "app");
        SplashListenerManage.getInstance().setDownStateListener(new Splash(got));
        SplashListenerManage.getInstance().onAdShow();
        SplashListenerManage.getInstance().onAdSkip();
        // With the splash listener cleared, onAdClose is dropped without failing, which is why
        // close is missing from the expected list.
        SplashListenerManage.getInstance().setDownStateListener(null);
        SplashListenerManage.getInstance().onAdClose();
        // The single list holds every event from all three managers in the order they were raised.
        assertEquals("[package:com.example.a, loaded 1 video, failed empty app, show, skip]", got.toString());
    }

    /**
     * Records each splash callback as a short word in the shared list, so the order of calls can
     * be compared as one string.
     */
    private static class Splash implements SplashInteractionListener {
        private final List<String> got;

        Splash(List<String> got) {
            this.got = got;
        }

        @Override public void onLoadSuccess(StyleAdEntity adList, View mTimeCount) { got.add("loaded"); }
        @Override public void onLoadEmpty() { got.add("empty"); }
        @Override public void onLoadFail(String msg) { got.add("failed"); }
        @Override public void onAdClicked() { got.add("clicked"); }
        @Override public void onAdShow() { got.add("show"); }
        @Override public void onAdSkip() { got.add("skip"); }
        @Override public void onAdTimeOver() { got.add("over"); }
        @Override public void onAdClose() { got.add("close"); }
    }
}
