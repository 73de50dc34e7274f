/*
 * Shows an H5 ad page in a WebView and turns two JavaScript bridge calls into APK downloads
 * through the system DownloadManager, followed by an install prompt and phase reports. onCreate
 * reads Title and Url from the Intent and builds the page; a bridge call stores the download URL,
 * name and, for InstallAPP, the position id and context array in fields, asks for storage and
 * phone-state permissions on Android 6.0 and later, then reaches beginDown. beginDown installs a
 * file already saved under the MD5-named path, or starts DownLoadRunnable on its own thread, which
 * polls the download until it ends and, on success, launches the installer. On the InstallAPP path
 * a successful download posts a downloaded report whose reply arms the install report, and that
 * report's reply triggers the activation report. Fields isDowning and mExitTime are shared by the
 * bridge calls and the worker thread to turn away a new request while one is recent or running.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmsecure.dksdk.Bean.ReporGdtInfo;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.BootReceiver;
import com.tencent.tmsecure.dksdk.util.BootReceiverListener;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.AsyncBepHttpClient;
import library.TextProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：SDK跳转Activity，响应H5发来的下载或者打开网页的命令
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebViewActivity extends Activity {
    // The page itself; onKeyDown walks its back history before letting the activity close.
    private WebView mWebView;
    private ProgressBar bar;
    // Title and Url come from the Intent extras; Url is also the host that
    // shouldOverrideUrlLoading compares every link against.
    private String Title = "";
    private String Url = "";
    private TextView TitleTv;
    // Time of the last accepted bridge call, in milliseconds; any call within 2000 ms of it is
    // turned away with a toast.
    private long mExitTime;
    // Set true by the worker thread once the download is enqueued, and set false on success,
    // failure, a vanished row or an exception; the bridge methods read it from another thread.
    private boolean isDowning = false;
    // The last accepted request is kept in these fields, because the permission callback, the
    // runnable and the reports all read them later instead of taking arguments.
    private String DownloadUrl;
    private String DownloadApk;
    private String Posid;
    // Int array passed in by InstallAPP; the downloaded and activation reports send it as
    // Arrays.toString text, and the install report sends the array object itself.
    private int[] CONTEXT;
    private static final String TAG = "WebViewActivity -->";
    // Registered in onStart and unregistered in onDestroy, or replaced when onStart runs again.
    private BootReceiver bootReceiver;

    //下载状态
    private static final int H5GAME_START_DOWNLOAD = 5;  //开始下载
    private static final int H5GAME_DOWNLOAD_SUCCEEDED = 6;  //下载成功
    private static final int H5GAME_INSTALL = 7;  //开始安装
    private static final int H5GAME_ACTIVATION = 8;  //激活
    // Every phase report posts to this endpoint.
    private static final String H5GAME_URL = "https://report.example/extfe/reportGdt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_message_layout);
        // Read once here; a null or empty value suppresses the start-download report.
        imei = ToolUtil.getIMEI(this);
        // Must come before initControl, which shows Title and loads Url.
        receiveMessage();       //接收
        initControl();          //初始化
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Leaves Title and Url at their previous values when there are no extras; any exception is
    // printed and ignored.
    private void receiveMessage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle infod = intent.getExtras();
                if (infod != null) {
                    Title = infod.getString("Title");
                    Url = infod.getString("Url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Configures the WebView, loads Url, attaches the page clients and registers both JavaScript
    // bridges.
    public void initControl() {
        TitleTv = findViewById(R.id.title);
        TitleTv.setText(Title);
        ImageView back = findViewById(R.id.dk_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = findViewById(R.id.dk_discover_wv);
        WebSettings webviewSettings = mWebView.getSettings();
        // On this early return nothing is loaded, no bridge is registered and bar is never looked
        // up.
        if (null == webviewSettings) {
            return;
        }

        // keep text at the default size
        webviewSettings.setTextZoom(100);

        // webview can zoom
        webviewSettings.setBuiltInZoomControls(true);

        // pages are loaded from the network, local files stay closed to them
        webviewSettings.setAllowFileAccess(false);

        webviewSettings.setDomStorageEnabled(true);

        try {
            webviewSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Multiple windows are enabled only on KITKAT (API 19) and older.
        webviewSettings.setSupportMultipleWindows(Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From LOLLIPOP on, plain-HTTP content inside an HTTPS page is blocked.
            webviewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies need this separate per-WebView switch from LOLLIPOP on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }


        // Applies only above KITKAT (API 19).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.setVerticalScrollbarOverlay(true);

            mWebView.setLongClickable(true);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewSettings.setNeedInitialFocus(false);//不需要初始焦点
        webviewSettings.setAllowFileAccess(false);
        // Private app directory (Android names it "app_database"), used both for web databases and
        // for geolocation data.
        String dbPath = mWebView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        try {
            webviewSettings.setDomStorageEnabled(true);

            webviewSettings.setDatabaseEnabled(true);
            webviewSettings.setDatabasePath(dbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Either call may throw on some WebView builds, so each group of settings has its own
            // try block and a failure does not stop the rest.
            webviewSettings.setGeolocationEnabled(true);
            webviewSettings.setGeolocationDatabasePath(dbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.setScrollContainer(false);
        // bar is looked up and the clients are attached after this call, but their callbacks
        // arrive later on the main thread, after initControl returns.
        mWebView.loadUrl(Url);
        bar = findViewById(R.id.dk_id_progress);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // only the ad's own site stays in this page, where the download bridge is open;
                // a link elsewhere opens outside it
                if (TextUtils.equals(Uri.parse(s).getHost(), Uri.parse(Url).getHost())) {
                    return false;
                }
                try {
                    // If no app handles the link, the exception is printed and true is still
                    // returned, so the WebView does not load it either.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Nothing in this class makes the page visible again, so after one load error it
                // stays hidden.
                mWebView.setVisibility(View.GONE);      //加载出错时不现实webView
                bar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; lower values leave it showing.
                if (progress == 100) {
                    bar.setVisibility(View.GONE);//加载完网页进度条消失
                }
                super.onProgressChanged(view, progress);
            }
        });
        // The two bridge names differ only in case: "Android" offers Android(apkName, url), and
        // "android" offers CheckInstall and InstallAPP.
        mWebView.addJavascriptInterface(new Android(), "Android");
        mWebView.addJavascriptInterface(new window(), "android");
    }

    /**
     * H5调用SDK下载
     */
    public class Android {
        /**
         * Runs on the WebView's JavaScript thread. An empty url is ignored, and this path passes
         * InstallAPP as false, so no downloaded, install or activation report is posted.
         */
        @JavascriptInterface
        public void Android(String apkName, String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Example: a call accepted at 10000 ms and another at 11500 ms gives 1500, which is
            // not above 2000, so the second shows the toast; the same happens while isDowning is
            // true.
            if ((System.currentTimeMillis() - mExitTime) > 2000 && !isDowning) {
                DownloadUrl = url;
                DownloadApk = apkName;
                mExitTime = System.currentTimeMillis();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以上请求权限
                    checkAndRequestPermission(false);
                } else {
                    beginDown(url, apkName, false);
                }
            } else {
                Toast.makeText(getApplicationContext(), "正在下载中...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Second bridge, registered as "android".
    public class window {
        /**
         * js调用检查应用是否已安装，目前只记录日志
         */
        @JavascriptInterface
        public void CheckInstall(String apkName) {
            // Only logs the name; nothing is returned to the page.
            Log.e(TAG, "CheckInstall" + apkName);
        }


        /**
         * Like the Android bridge, but it also stores the position id and context array and passes
         * InstallAPP as true, so the phase reports follow the download.
         */
        @JavascriptInterface
        public void InstallAPP(String DownloadLinks, String apkName, String mPosid, int[] mCONTEXT) {
            if (TextUtils.isEmpty(DownloadLinks)) {
                return;
            }
            if ((System.currentTimeMillis() - mExitTime) > 2000 && !isDowning) {
                CONTEXT = mCONTEXT;
                Posid = mPosid;
                DownloadUrl = DownloadLinks;
                DownloadApk = apkName;
                mExitTime = System.currentTimeMillis();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以上请求权限
                    checkAndRequestPermission(true);
                } else {
                    beginDown(DownloadLinks, apkName, true);
                }
            } else {
                Toast.makeText(getApplicationContext(), "正在下载中...", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 系统返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back while the WebView has history; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //如果返回键按下
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * android 6.0路径访问需要获取权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(boolean InstallAPP) {
        // Stored because onRequestPermissionsResult has no other way to know which bridge made the
        // request.
        isInstallAPP = InstallAPP;
        List<String> lackedPermission = new ArrayList<>();
        // Both permissions must be granted before any download starts.
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，开始下载
        if (lackedPermission.size() == 0) {
            beginDown(DownloadUrl, DownloadApk, InstallAPP);
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 is what onRequestPermissionsResult matches on.
            requestPermissions(requestPermissions, 1024);
        }
    }


    private boolean isInstallAPP;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any permission is denied, nothing starts and no message is shown; mExitTime has
        // already been updated, so the page must wait 2 s before retrying.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the download that waited for the permissions starts once they are granted
        if (requestCode == 1024 && ToolUtil.isAllGranted(grantResults)) {
            beginDown(DownloadUrl, DownloadApk, isInstallAPP);
        }
    }

    /**
     * 开始下载
     */
    public void beginDown(String mDownloadUrl, String mApkName, boolean InstallAPP) {
        // The file name is the MD5 of the URL plus ".apk", so one URL always maps to one file;
        // CreateRequest and the success branch build the same name.
        String apkName = ToolUtil.getMD5(mDownloadUrl) + ".apk";
        Log.e(TAG, "apkName" + apkName);
        // Matches the public Downloads directory that CreateRequest targets, so a finished earlier
        // download is found here.
        String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
        // The click is reported on both branches, whether the file exists or not.
        ReportListenerManage.getInstance().onAdClick(0);
        if (ToolUtil.fileIsExists(ApkInstallPath)) {
            listenerInstall();
            // The file is already present, so no download is started; the install listener is
            // registered first so the package broadcast is caught.
            DownloadUtils.installApk(Uri.parse(ApkInstallPath), this);
        } else {
            // When the system download manager is disabled, the app-details settings screen of the
            // downloads provider opens instead.
            if (ToolUtil.checkDownloadManagerEnable(this)) {
                // The runnable takes the apk name from the argument, but the URL from the
                // DownloadUrl field.
                new Thread(new DownLoadRunnable(this, mApkName, InstallAPP)).start();
                Toast.makeText(this, "已加入下载队列", Toast.LENGTH_SHORT).show();
                //下载点击上报
                DownloadListenerManage.getInstance().onAdClick(mApkName, "H5");
                Log.e(TAG, "onAdClick" + mApkName);
            } else {
                Toast.makeText(this, "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    // The platform throws for a receiver that is not registered; swallowing here lets onDestroy
    // and listenerInstall pass null or already-removed receivers.
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable throwable) {
        }
    }

    // Returns null if registration throws, instead of ending the activity.
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent intent = null;
        try {
            intent = super.registerReceiver(receiver, filter);
        } catch (Throwable throwable) {
        }
        return intent;
    }

    /**
     * 监听下载安装结果
     */
    private BroadcastReceiver installBroadcastReceiver;

    // Listens for one package add or replace; a new call drops the previous listener first.
    private void listenerInstall() {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addDataScheme("package");
        // one install listened for at a time
        unregisterReceiver(installBroadcastReceiver);
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter matches any package, so the first add or replace event on the device
                // ends the listening and is reported as DownloadApk.
                unregisterReceiver(installBroadcastReceiver);
                //安装统计上报
                DownloadListenerManage.getInstance().onInstalled(DownloadApk, "H5");
                Log.e(TAG, "onInstalled" + DownloadApk);
                ReportListenerManage.getInstance().onInstalled(0);
            }
        };
        registerReceiver(installBroadcastReceiver, installFilter);
    }


    // Enqueues the download and then polls it on this worker thread until it ends.
    public class DownLoadRunnable implements Runnable {
        private Context mContext;
        private String apk;
        private boolean mInstallAPP;
        private boolean mInstallAPPS = false;

        public DownLoadRunnable(Context context, String mApkName, boolean InstallAPP) {
            mContext = context;
            apk = mApkName;
            mInstallAPP = InstallAPP;
        }

        @Override
        public void run() {
            // The request id returned by startDownload is not kept.
            startDownload();
        }

        /**
         * 调用系统下载管理器下载
         */
        private long startDownload() {
            DownloadManager downloadManager = (DownloadManager) mContext
                    .getSystemService(DOWNLOAD_SERVICE);
            // Set here on the worker thread, so a bridge call landing between thread start and
            // this line still sees false.
            isDowning = true;
            ReportListenerManage.getInstance().onDown(0);
            // Built from the DownloadUrl field, not from an argument.
            DownloadManager.Request request = CreateRequest(DownloadUrl);
            long requestId = downloadManager.enqueue(request);
            // Blocks this thread until the download succeeds, fails, disappears or throws.
            queryDownloadProgress(requestId, downloadManager, mInstallAPP);
            return requestId;
        }

        /**
         * 查询下载进度
         */

        private void queryDownloadProgress(long requestId,
                                           DownloadManager downloadManager, boolean mInstallAPP) {
            // Filters on this one request id; each pass of the loop opens a new cursor and closes
            // it at the end.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(requestId);
            try {
                boolean isGoing = true;
                boolean isStartReported = false;
                // STATUS_PAUSED has no case, so a paused download keeps the loop polling.
                while (isGoing) {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int state = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (state) {
                            case DownloadManager.STATUS_PENDING:
                                //下载已经开始调接口上报，每个下载一次
                                if (!TextUtils.isEmpty(imei) && !isStartReported) {
                                    isStartReported = true;
                                    h5GameStartDownload();
                                }
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                //下载中
                                int totalSize = cursor
                                        .getInt(cursor
                                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int currentSize = cursor
                                        .getInt(cursor
                                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                // Example: 2500000 of 10000000 bytes gives 0.25 × 100 = 25.
                                int progress = (int) (((float) currentSize / (float) totalSize) * 100);

                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isGoing = false;
                                isDowning = false;
                                //下载完成安装APK
                                String apkName = ToolUtil.getMD5(DownloadUrl) + ".apk";
                                Log.e(TAG, "apkName" + apkName);
                                String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
                                //下载完成上报
                                DownloadListenerManage.getInstance().onDownloadFinished(DownloadUrl, "H5");
                                ReportListenerManage.getInstance().onDownloadFinished(0, ApkInstallPath);
                                // The install listener goes up before the installer opens, so the
                                // package-added broadcast is not missed.
                                listenerInstall();
                                DownloadUtils.installApk(Uri.parse(ApkInstallPath), mContext);
                                // Only downloads started by InstallAPP post the downloaded phase
                                // and arm the install report.
                                if (mInstallAPP) {
                                    Map<String, String> postData = new HashMap<>();
                                    postData.put("positionId", Posid);
                                    // Arrays.toString turns, for example, an array of 1 and 2 into
                                    // the text "[1, 2]".
                                    postData.put("context", Arrays.toString(CONTEXT));
                                    postData.put("imei", imei);
                                    postData.put("phase", String.valueOf(H5GAME_DOWNLOAD_SUCCEEDED));
                                    postData.put("account_id", imei);
                                    Log.e(TAG, "positionId==>" + Posid + "  CONTEXT==>" + CONTEXT + "  imei==>" + imei + "  phase==>" +
                                            String.valueOf(H5GAME_DOWNLOAD_SUCCEEDED) + "   account_id==>" + imei);
                                    AsyncBepHttpClient httpClient = new AsyncBepHttpClient(H5GAME_URL);
                                    httpClient.post(postData, new TextProcessor() {
                                        @Override
                                        public void onSuccess(String responseText) {
                                            Log.e(TAG, "下载成功回调-->" + responseText);
                                            try {
                                                ReporGdtInfo reporGdtInfo = new ReporGdtInfo();
                                                JSONObject dataJson = new JSONObject(responseText);
                                                // When "ret" is absent, the check below sees
                                                // whatever getRet returns for a bean that was never
                                                // set.
                                                if (!dataJson.isNull("ret")) {
                                                    reporGdtInfo.setRet(dataJson.getInt("ret"));
                                                }
                                                if (reporGdtInfo.getRet() == 0) {
                                                    //设置监听器
                                                    BootReceiverListener.getInstance().setListener(new BootReceiverListener.BootListener() {
                                                        @Override
                                                        public void listener(String packageData) {
                                                            if (!TextUtils.isEmpty(packageData)) {
                                                                h5GameInstall();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Log.e(TAG, "下载回调失败");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailure(String failInfo) {
                                            Log.e(TAG, "【failInfo】=" + failInfo);
                                        }
                                    });
                                }
                                break;
                            // Failure ends polling and clears isDowning so a new bridge call can
                            // start; nothing is reported.
                            case DownloadManager.STATUS_FAILED:
                                isGoing = false;
                                isDowning = false;
                                break;
                        }
                    } else {
                        // the download is gone, e.g. cancelled from the notification
                        isGoing = false;
                        isDowning = false;
                    }
                    // Closed on every pass, including the last one.
                    if (cursor != null) {
                        cursor.close();
                    }

                }
            } catch (Exception e) {
                // Any exception clears the flag, so one failed poll does not block later
                // downloads.
                isDowning = false;
                e.printStackTrace();
            }
        }

        /**
         * 创建下载请求
         */
        private DownloadManager.Request CreateRequest(String url) {

            // 创建下载请求

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // Either mobile data or Wi-Fi may carry the download.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            // sdcard的目录下的download文件夹，必须设置

            String apkName = ToolUtil.getMD5(DownloadUrl) + ".apk";

            // Saves to the public Downloads directory under the MD5 name, which is the path
            // beginDown checks before downloading.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);

            return request;

        }
    }


    /**
     * 设备IMEI，用于上报
     */
    private String imei;

    /**
     * H5下载游戏，开始下载上报
     */
    private void h5GameStartDownload() {
        // Posted with postObject because values are mixed types; the reply is only logged and
        // parsed, and failures are ignored.
        Map<String, Object> postDatas = new HashMap<>();
        postDatas.put("positionId", Posid);
        postDatas.put("context", 3);
        postDatas.put("imei", imei);
        postDatas.put("phase", String.valueOf(H5GAME_START_DOWNLOAD));
        postDatas.put("account_id", imei);
        AsyncBepHttpClient httpClient = new AsyncBepHttpClient(H5GAME_URL);
        Log.e(TAG, "postDatas传参-->" + postDatas.toString());
        httpClient.postObject(postDatas, new TextProcessor() {
            @Override
            public void onSuccess(String responseText) {
                Log.e(TAG, "开始下载回调-->" + responseText);
                try {
                    ReporGdtInfo reporGdtInfo = new ReporGdtInfo();
                    JSONObject dataJson = new JSONObject(responseText);
                    if (!dataJson.isNull("ret")) {
                        reporGdtInfo.setRet(dataJson.getInt("ret"));
                    }
                    if (reporGdtInfo.getRet() == 0) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failInfo) {
            }
        });

    }

    /**
     * H5下载游戏，开始安装上报
     */
    private void h5GameInstall() {
        // The context value here is the int array object itself rather than its text, and only a
        // reply with ret 0 goes on to the activation report.
        Map<String, Object> postDatas = new HashMap<>();
        postDatas.put("positionId", Posid);
        postDatas.put("context", CONTEXT);
        postDatas.put("imei", imei);
        postDatas.put("phase", String.valueOf(H5GAME_INSTALL));
        postDatas.put("account_id", imei);
        Log.e(TAG, "positionId==>" + Posid + "  CONTEXT==>" + CONTEXT + "  imei==>" + imei + "  phase==>" +
                String.valueOf(H5GAME_DOWNLOAD_SUCCEEDED) + "   account_id==>" + imei);
        AsyncBepHttpClient httpClient = new AsyncBepHttpClient(H5GAME_URL);
        httpClient.postObject(postDatas, new TextProcessor() {
            @Override
            public void onSuccess(String responseText) {
                Log.e(TAG, "安装回调-->" + responseText);
                try {
                    ReporGdtInfo reporGdtInfo = new ReporGdtInfo();
                    JSONObject dataJson = new JSONObject(responseText);
                    if (!dataJson.isNull("ret")) {
                        reporGdtInfo.setRet(dataJson.getInt("ret"));
                    }
                    if (reporGdtInfo.getRet() == 0) {
                        h5GameActivation();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failInfo) {
            }
        });
    }

    /**
     * H5游戏激活上报
     */
    private void h5GameActivation() {
        // Last report of the chain; its reply is only logged and parsed.
        Map<String, String> postDatas = new HashMap<>();
        postDatas.put("positionId", Posid);
        postDatas.put("context", Arrays.toString(CONTEXT));
        postDatas.put("imei", imei);
        postDatas.put("phase", String.valueOf(H5GAME_ACTIVATION));
        postDatas.put("account_id", imei);
        Log.e(TAG, "positionId==>" + Posid + "  CONTEXT==>" + CONTEXT + "  imei==>" + imei + "  phase==>" +
                String.valueOf(H5GAME_DOWNLOAD_SUCCEEDED) + "   account_id==>" + imei);
        AsyncBepHttpClient httpClient = new AsyncBepHttpClient(H5GAME_URL);
        httpClient.post(postDatas, new TextProcessor() {
            @Override
            public void onSuccess(String responseText) {
                Log.e(TAG, "激活回调-->" + responseText);
                try {
                    ReporGdtInfo reporGdtInfo = new ReporGdtInfo();
                    JSONObject dataJson = new JSONObject(responseText);
                    if (!dataJson.isNull("ret")) {
                        reporGdtInfo.setRet(dataJson.getInt("ret"));
                    }
                    if (reporGdtInfo.getRet() == 0) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failInfo) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Each start replaces the previous receiver, so at most one BootReceiver from this
        // activity is registered; it listens for packages added or removed.
        super.onStart();
        //监听广播以获取安装信息，一次一个
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        bootReceiver = new BootReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(bootReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // installBroadcastReceiver may be null or already unregistered here; the
        // unregisterReceiver override absorbs that.
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        unregisterReceiver(installBroadcastReceiver);
        super.onDestroy();
    }

}
