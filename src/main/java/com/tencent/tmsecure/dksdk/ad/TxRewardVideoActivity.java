/*
 * Shows a rewarded ad for a MyStyleAdEntity passed in the launching intent, playing its video URL
 * in a VideoView when ToolUtil.isMeiZu() is true and in a WebView otherwise. A 25-second TimeCount
 * drives the screen: it slides in the bottom ad bar when 18 seconds remain and shows the close
 * icon and middle ad card when it finishes. Clicking an ad opens WebViewActivity for non-APP ads.
 * For APP ads it launches the installed package or downloads the APK through DownloadManager on a
 * worker thread, records the ad in the TaskLists SQLite table, installs the APK and waits for the
 * package broadcast. TaskType moves from "show" to "downed" to "install" and is reported when the
 * ad is closed.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tencent.tmsecure.dksdk.Bean.MyStyleAdEntity;
import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.CustomDialog;
import com.tencent.tmsecure.dksdk.util.DialogUtil;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.TaskDatabaseHelper;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TxRewardVideoActivity extends Activity implements View.OnClickListener {
    private WebView mWebView = null;
    private ImageView shutIcon;
    /**
     * Set and cleared by the DownLoadRunnable worker thread and read by onClick on the UI thread,
     * so that clicks are refused while a download is being polled.
     */
    private boolean isDowning = false;
    /**
     * Copied from mAdEntity.mVideoUrl in onCreate, which must happen before initNetVideo or
     * initWebView reads it.
     */
    private String Url = "";
    private TextView TimeDjs;
    private TimeCount timeCount;
    private Context mContext;
    /**
     * Holds "show" after onCreate, "downed" once a download succeeds and "install" once the
     * matching package broadcast arrives, and is passed to onClosed or showTipDialog when the user
     * leaves.
     */
    private String TaskType;
    private SetInfo setInfo;
    private RelativeLayout mFl_webView_layout;
    private RelativeLayout AdRl;
    private RelativeLayout AdMiddleRl;
    private MyStyleAdEntity mAdEntity;
    private TaskDatabaseHelper dbHelper;
    private int onTime;
    private boolean mExistence = false;

    /**
     * Created only on the isMeiZu path; otherwise mWebView is used. initView relies on isMeiZu
     * giving the same answer as in onCreate to attach the view that was actually built.
     */
    VideoView mVideoNet;
    private static final String TAG = "TMSDK";

    @Override
    public void onClick(View v) {
        // Both the bottom ad bar and the middle ad card route here, so the two share one click
        // throttle and one download guard.
        if (v.getId() == R.id.fl_view_layout || v.getId() == R.id.ad_rl) {
            if (mAdEntity == null) {
                return;
            }
            // mExitTime is only updated on the APP branch, so the 2-second window only throttles
            // APP ads. The else toast fires both for a repeat click inside the window and for any
            // click while isDowning is true.
            if (System.currentTimeMillis() - mExitTime > 2000 && !isDowning) {//防快速点击
                if (mAdEntity.mAdType.name().equals("APP")) {
                    mExitTime = System.currentTimeMillis();
                    boolean isInstall = ToolUtil.isPkgInstalled(mContext, mAdEntity.mPkgName);
                    if (isInstall) {
                        startAdApp(mAdEntity);
                    } else {
                        // Runtime permission checks only exist from API 23; older devices got the
                        // permissions at install time and can download directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkAndRequestPermission();
                        } else {
                            beginDown();
                        }
                    }
                } else {
                    ReportListenerManage.getInstance().onAdClick(0);
                    DownloadListenerManage.getInstance().onAdClick(mAdEntity.mPkgName, "video");
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("Url", mAdEntity.mJumpUrl);
                    intent.putExtra("Title", mAdEntity.mSubTitle);
                    startActivity(intent);
                }

            } else {
                Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks for a finished APK under external storage Download, named by the MD5 of mDownloadUrl
     * plus ".apk". CreateRequest builds the same name in the same public Downloads directory, so a
     * file left by an earlier download is reused instead of being fetched again. If the download
     * manager is disabled, the user is sent to the downloads provider's app details page instead.
     */
    public void beginDown() {
        //判断文件是否已经存在
        String apkName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
        String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
        if (ToolUtil.fileIsExists(ApkInstallPath)) {
            DownloadUtils.installApk(Uri.parse(ApkInstallPath), mContext);
            // The install finishes outside this app, so the result can only arrive through the
            // package broadcast registered here.
            listenerInstall(mAdEntity);
        } else {
            if (ToolUtil.checkDownloadManagerEnable(mContext)) {
                Toast.makeText(mContext, "已加入下载队列", Toast.LENGTH_SHORT).show();
                ReportListenerManage.getInstance().onAdClick(0);
                DownloadListenerManage.getInstance().onAdClick(mAdEntity.mPkgName, "video");
                // The download runs on a new thread because queryDownloadProgress polls in a loop
                // until the download ends, which would block the UI thread.
                new Thread(new DownLoadRunnable(mContext, mAdEntity)).start();
            } else {
                Toast.makeText(mContext, "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                intent.setData(uri);
                mContext.startActivity(intent);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tex_reward_video);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;
        // Must run before the null check below, because a missing or unreadable extra leaves
        // mAdEntity null and the activity then reports a load failure and finishes.
        receiveMessage();

        if (mAdEntity == null) {
            DownloadListenerManage.getInstance().onLoadFail("获取广告失败，请重试", "video");
            finish();
        } else {
            // Opens TaskLists.db at version 1. The close-icon handler and the download thread both
            // use this helper, and onDestroy closes it.
            dbHelper = new TaskDatabaseHelper(this, "TaskLists.db", null, 1);
            Url = mAdEntity.mVideoUrl;
            TimeDjs = findViewById(R.id.time_djs);
            // A total of 25000 ms with 1000 ms steps gives about one onTick per second, which
            // shows seconds from 24 down.
            timeCount = new TimeCount(25000, 1000);//构造CountDownTimer对象
            shutIcon = findViewById(R.id.shut);
            shutIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts the rows in TaskLists. When at least one downloaded ad is recorded
                    // and setInfo has show_transfer_dialog equal to 1, the tip dialog is offered;
                    // otherwise the close is reported with the current TaskType and the activity
                    // finishes.
                    final SQLiteDatabase mTaskListSQL = dbHelper.getWritableDatabase();
                    Cursor cursor = mTaskListSQL.query("TaskLists", null, null, null, null, null, null);
                    int count = cursor.getCount();
                    cursor.close();
                    if (count > 0 && setInfo != null && setInfo.getShow_transfer_dialog() == 1) {
                        showTipDialog(mContext, TaskType);
                    } else {
                        DownloadListenerManage.getInstance().onClosed("video", true, "广告播放完毕", TaskType);
                        TxRewardVideoActivity.this.finish();
                    }
                }
            });
            AdRl = findViewById(R.id.ad_rl);
            AdRl.setOnClickListener(this);
            AdMiddleRl =  findViewById(R.id.fl_view_layout);
            AdMiddleRl.setOnClickListener(this);

            ReportListenerManage.getInstance().onShow(0);
            DownloadListenerManage.getInstance().onShow("video", mAdEntity.mAdType.name().equals("APP") ? "APP" : "H5");
            if (ToolUtil.isMeiZu()) {//魅族手机使用 VideoView
                initNetVideo();
            } else {
                initWebView();
            }

            // Must come after the player is built, because initView adds mVideoNet or mWebView to
            // fl_web_view_layout.
            initView();
            TaskType = "show";
            timeCount.start();
        }
    }

    /**
     * Reads the serializable extras "setInfo" and "MyAdEntity". Any exception is swallowed,
     * leaving both fields at whatever they held, which is null on a fresh activity.
     */
    private void receiveMessage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle infod = intent.getExtras();
                if (infod != null) {
                    setInfo = (SetInfo) infod.getSerializable("setInfo");
                    mAdEntity = (MyStyleAdEntity) infod.getSerializable("MyAdEntity");
                    Log.e(TAG, "receiveMessage mAdEntity=" + mAdEntity);
                    Log.e(TAG, "receiveMessage responseInfo=" + setInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects only the missing WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE permissions. With none
     * missing it downloads at once; otherwise it asks for them with request code 1024, which
     * onRequestPermissionsResult matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (lackedPermission.size() == 0) {
            beginDown();
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false on the first denial. An empty results array counts as all granted, since the
     * loop never runs.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denial, shows the authorisation dialog with this activity
        // passed as its click listener.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            beginDown();
        } else {
            DialogUtil.showSelectDialog(mContext, "温馨提示", "需授权读写手机存储权限", "去授权", "取消", this)
                    .show();
        }
    }




    /**
     * Builds a VideoView that fills and centres in its RelativeLayout parent, with a
     * MediaController, and starts playback immediately. The view is attached to the layout later,
     * in initView.
     */
    private void initNetVideo() {
        mVideoNet = new VideoView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoNet.setLayoutParams(layoutParams);
        MediaController localMediaController = new MediaController(this);
        mVideoNet.setMediaController(localMediaController);
        mVideoNet.setVideoPath(Url);
        mVideoNet.start();

    }

    /**
     * Builds a full-size transparent WebView and loads Url. The settings below are applied after
     * loadUrl has been called.
     */
    public void initWebView() {
        mWebView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mWebView.loadUrl(Url);
        mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                // Loads every navigated URL in this same WebView and returns true, so links never
                // open in an outside browser.
                view.loadUrl(s);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String s) {
            }

            @Override
            public void onReceivedError(WebView view, int i, String s,
                                        String s1) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        WebSettings webviewSettings = mWebView.getSettings();
        // When getSettings returns null, the remaining settings, cookies and scroll options are
        // skipped and the WebView keeps its defaults.
        if (null == webviewSettings) {
            return;
        }
        webviewSettings.setTextZoom(100);
        // Lets the page's video start without a user tap, which autoplay of the ad needs.
        webviewSettings.setMediaPlaybackRequiresUserGesture(false);
        webviewSettings.setAllowFileAccess(true);
        webviewSettings.setDomStorageEnabled(true);
        try {
            webviewSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Multiple windows are only enabled at KitKat or below; on newer versions the flag is
        // false.
        webviewSettings.setSupportMultipleWindows(Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT);
        // 适配混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, https pages may load http content, so mixed-source ad pages still
            // play.
            webviewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.setVerticalScrollbarOverlay(true);
            mWebView.setLongClickable(true);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewSettings.setNeedInitialFocus(false);
        webviewSettings.setAllowFileAccess(true);
        // An app-private "database" directory is shared by the WebView database and the
        // geolocation database paths.
        final String dbPath = mWebView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        try {
            webviewSettings.setDomStorageEnabled(true);
            webviewSettings.setDatabaseEnabled(true);
            webviewSettings.setDatabasePath(dbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webviewSettings.setGeolocationEnabled(true);
            webviewSettings.setGeolocationDatabasePath(dbPath);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mWebView.setScrollContainer(false);
    }

    /**
     * Time of the last APP ad click in milliseconds. It starts at 0, so the first click always
     * passes the 2-second check.
     */
    long mExitTime;

    /**
     * Fills the bottom bar and the middle card with the same title, subtitle and icon, changes the
     * middle button text for H5 ads, starts the button animation and puts the player into
     * fl_web_view_layout.
     */
    private void initView() {
        RelativeLayout mainRl = findViewById(R.id.main_rl);
        mainRl.setVisibility(View.VISIBLE);
        TextView mTitle =  findViewById(R.id.item_ad_big_pic_title);
        TextView mSubTitle =  findViewById(R.id.item_ad_big_pic_sub_title);
        ImageView mIcon =  findViewById(R.id.item_ad_big_pic_icon);
        Button mBtn =  findViewById(R.id.item_ad_big_pic_btn);

        mTitle.setText(mAdEntity.mMainTitle);
        mSubTitle.setText(mAdEntity.mSubTitle);
        GlideLoadUtils.getInstance().glideLoad(this, mAdEntity.mIconUrl, mIcon);

        TextView mMiddleTitle =  findViewById(R.id.item_ad_big_pic_middle_title);
        TextView   mMiddleSubTitle =  findViewById(R.id.item_ad_big_pic_sub_middle_title);
        ImageView mMiddleIcon =  findViewById(R.id.item_ad_big_pic_middle_icon);
        TextView  DownNum =  findViewById(R.id.num_down);
        Button  mMiddleBtn =  findViewById(R.id.item_ad_big_pic_middle_btn);

        if (mAdEntity.mAdType.name().equals("H5")) {
            mMiddleBtn.setText("查看详情");
        }

        Random ra = new Random();
        // nextInt(6910) gives 0 to 6909, so the displayed count ranges from 6658 to 13567, for
        // example 0 gives 6658.
        int num = ra.nextInt(6910) + 6658;
        DownNum.setText("（" + num + "）");

        mMiddleTitle.setText(mAdEntity.mMainTitle);
        mMiddleSubTitle.setText(mAdEntity.mSubTitle);
        GlideLoadUtils.getInstance().glideLoad(this, mAdEntity.mIconUrl, mMiddleIcon);
        ToolUtil.startAnim(mMiddleBtn);
        mFl_webView_layout =  findViewById(R.id.fl_web_view_layout);
        // Clears whatever the layout inflated into the container so that only the one player view
        // remains.
        mFl_webView_layout.removeAllViews();
        if (ToolUtil.isMeiZu()) {
            mFl_webView_layout.addView(mVideoNet);
        } else {
            mFl_webView_layout.addView(mWebView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the screen can only be left through the close icon, the tip
        // dialog or an ad click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed, detached from its container and nulled, so the onResume and
        // onPause checks skip it afterwards.
        if (mWebView != null) {
            mWebView.destroy();
            mFl_webView_layout.removeView(mWebView);
            mWebView = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        // installBroadcastReceiver may be null or already unregistered here; the overridden
        // unregisterReceiver swallows the error that would cause.
        unregisterReceiver(installBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver installBroadcastReceiver;

    /**
     * Swallows every Throwable from the system call, so unregistering a null or unregistered
     * receiver, which listenerInstall and onDestroy both can do, is harmless.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Listens for added or replaced packages on the "package" scheme, dropping any earlier
     * receiver first so only the latest ad is tracked. onReceive ignores other packages by
     * comparing the intent data's scheme-specific part with mPkgName. On a match it unregisters
     * itself, reports the install, sets TaskType to "install" and opens the app.
     */
    private void listenerInstall(final MyStyleAdEntity mAdEntity) {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addDataScheme("package");
        // one install listened for at a time
        unregisterReceiver(installBroadcastReceiver);
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!mAdEntity.mPkgName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                TxRewardVideoActivity.this.unregisterReceiver(installBroadcastReceiver);
                ReportListenerManage.getInstance().onInstalled(0);
                TaskType = "install";
                DownloadListenerManage.getInstance().onInstalled(mAdEntity.mPkgName, "video");
                startAdApp(mAdEntity);
            }
        };
        registerReceiver(installBroadcastReceiver, installFilter);
    }

    /**
     * onAppActive is reported before the launch is attempted. Any Throwable from the package
     * lookup or from startActivity is swallowed, so a failed launch shows nothing to the user.
     */
    private void startAdApp(final MyStyleAdEntity mAdEntity) {
        try {
            PackageManager packageManager = getPackageManager();
            ReportListenerManage.getInstance().onAppActive(0);
            Intent intent = packageManager.getLaunchIntentForPackage(mAdEntity.mPkgName);
            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Takes the total time and the tick interval, both in milliseconds, as passed from
         * onCreate (25000 and 1000).
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * Runs once when the 25 seconds are up: it hides the countdown, reveals the close icon and
         * the middle ad card, and reports that the video was played.
         */
        @Override
        public void onFinish() {//计时完毕时触发
            TimeDjs.setVisibility(View.GONE);
            shutIcon.setVisibility(View.VISIBLE);
            AdMiddleRl.setVisibility(View.VISIBLE);

            Log.e(">>>", mAdEntity.mAdType.name() + "");
            DownloadListenerManage.getInstance().onPlayed("video");
        }

        /**
         * Shows the remaining whole seconds, so 17400 ms shows "17s". Integer division matches any
         * remaining time from 18000 to 18999 ms, which with one-second ticks is normally a single
         * tick about 7 seconds in. On that tick the bottom bar becomes visible and slides up from
         * one bar-height below its place over 1000 ms.
         */
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            TimeDjs.setText(millisUntilFinished / 1000 + "s");
            if (millisUntilFinished / 1000 == 18) {
                AdRl.setVisibility(View.VISIBLE);
                TranslateAnimation ctrlAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                ctrlAnimation.setDuration(1000);
                AdRl.setAnimation(ctrlAnimation);
            }

        }
    }


    /**
     * Runs one download on a worker thread. It keeps its own context and entity fields, which
     * shadow the activity's, while still writing the activity's isDowning, TaskType and dbHelper.
     */
    public class DownLoadRunnable implements Runnable {
        private Context mContext;
        private MyStyleAdEntity mAdEntity;

        public DownLoadRunnable(Context context, MyStyleAdEntity _mAdEntity) {
            mContext = context;
            mAdEntity = _mAdEntity;
        }

        @Override
        public void run() {
            startDownload();
        }

        /**
         * isDowning is set before enqueueing so that clicks are refused at once.
         * queryDownloadProgress blocks until the download ends, so onDown is only reported after
         * success, failure, removal or an exception.
         */
        private long startDownload() {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            isDowning = true;
            long downloadId = downloadManager.enqueue(CreateRequest(mAdEntity.mDownloadUrl.trim()));
            queryDownloadProgress(downloadId, downloadManager);
            ReportListenerManage.getInstance().onDown(0);
            return downloadId;
        }

        /**
         * Re-queries the download's status by id with no pause between queries until a terminal
         * state is reached, closing each cursor before the next pass.
         */
        private void queryDownloadProgress(final long downloadId, DownloadManager downloadManager) {
            // Opens or creates the TaskLists database before polling begins, so the helper is
            // ready when the success branch writes to it.
            dbHelper.getWritableDatabase();
            Log.e(">>>", "创建数据库");

            boolean down = true;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            try {
                while (down) {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (state) {
                            // On success, the single-element list means exactly this ad is
                            // checked. It is inserted only when no row already has its mPkgName,
                            // and a failed insert (a result of 0 or less) is retried once with the
                            // same values and left unchecked.
                            case DownloadManager.STATUS_SUCCESSFUL:
                                down = false;
                                isDowning = false;
                                String apkName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
                                String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
                                final SQLiteDatabase mTaskLists = dbHelper.getWritableDatabase();
                                List<MyStyleAdEntity> mSqlList = new ArrayList<>();
                                mSqlList.add(mAdEntity);
                                for (MyStyleAdEntity adEntity : mSqlList) {
                                    String mPkgName = adEntity.mPkgName;
                                    Cursor mSqlCursor = mTaskLists.query("TaskLists", new String[]{"mPkgName"}, "mPkgName = ?", new String[]{mPkgName}, null, null, null);
                                    ContentValues mvalues = new ContentValues();
                                    if (mSqlCursor.getCount() == 0) {
                                        mvalues.put("mStyleId", adEntity.mStyleId);
                                        mvalues.put("mTaskType", adEntity.mTaskType);
                                        mvalues.put("mIconUrl", adEntity.mIconUrl);
                                        mvalues.put("mDownloadUrl", adEntity.mDownloadUrl);
                                        mvalues.put("mVideoUrl", adEntity.mVideoUrl);
                                        mvalues.put("mBigPicUrl", adEntity.mBigPicUrl);
                                        mvalues.put("mPkgName", adEntity.mPkgName);
                                        mvalues.put("mUniqueKey", adEntity.mUniqueKey);
                                        mvalues.put("mMainTitle", adEntity.mMainTitle);
                                        mvalues.put("mSubTitle", adEntity.mSubTitle);
                                        long mIndexTaskLists = mTaskLists.insert("TaskLists", null, mvalues);
                                        if (mIndexTaskLists > 0) {
                                            Log.e(">>>", "加入数据库成功");
                                        } else {
                                            Log.e(">>>", "加入数据库失败,再次重新添加");
                                            mvalues.put("mStyleId", adEntity.mStyleId);
                                            mvalues.put("mTaskType", adEntity.mTaskType);
                                            mvalues.put("mIconUrl", adEntity.mIconUrl);
                                            mvalues.put("mDownloadUrl", adEntity.mDownloadUrl);
                                            mvalues.put("mVideoUrl", adEntity.mVideoUrl);
                                            mvalues.put("mBigPicUrl", adEntity.mBigPicUrl);
                                            mvalues.put("mPkgName", adEntity.mPkgName);
                                            mvalues.put("mUniqueKey", adEntity.mUniqueKey);
                                            mvalues.put("mMainTitle", adEntity.mMainTitle);
                                            mvalues.put("mSubTitle", adEntity.mSubTitle);
                                            mTaskLists.insert("TaskLists", null, mvalues);
                                        }
                                    } else {
                                        Log.e(">>>", "数据库中已存在" + mPkgName);
                                    }
                                    mSqlCursor.close();
                                }
                                mSqlList.clear();

                                // The receiver is registered before installApk so that it is
                                // already listening when the install completes.
                                TaskType = "downed";
                                ReportListenerManage.getInstance().onDownloadFinished(0, ApkInstallPath);
                                DownloadListenerManage.getInstance().onDownloadFinished(mAdEntity.mPkgName, "video");
                                listenerInstall(mAdEntity);
                                DownloadUtils.installApk(Uri.parse(ApkInstallPath), mContext);
                                break;
                            // Paused and pending downloads keep the loop running with no other
                            // action.
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int currentSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int progress = (int) (((float) currentSize / (float) totalSize) * 100);
                                break;
                            // On failure the loop stops, clicks are allowed again and the shared
                            // database helper is closed.
                            case DownloadManager.STATUS_FAILED:
                                down = false;
                                isDowning = false;
                                dbHelper.close();
                                break;
                        }
                    } else {
                        // the download is gone, e.g. cancelled from the notification
                        down = false;
                        isDowning = false;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                isDowning = false;
                e.printStackTrace();
            }
        }



        /**
         * Allows mobile and Wi-Fi networks and saves to the public Downloads directory. The name
         * is built from the untrimmed mDownloadUrl, as in beginDown, so the two paths match even
         * though the request URL is trimmed.
         */
        private DownloadManager.Request CreateRequest(String url) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            String apkName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            return request;
        }

    }

    /**
     * Returns true only when a table with exactly this name exists in sqlite_master and holds at
     * least one row. Every table name is logged while scanning.
     */
    public static boolean SQLIsData(SQLiteDatabase db, String tablename) {
        //查询这个表名是否存在，存在时判断表中是否有数据
        Cursor cursor;
        boolean hasTable = false;
        cursor = db.rawQuery("select name from sqlite_master where type='table' ", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            if (name.equals(tablename)) {
                hasTable = true;
            }
            Log.i("System.out", name);//遍历表名
        }
        cursor.close();
        if (hasTable) {
            cursor = db.query(tablename, null, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The TaskType parameter shadows the field, so the value captured when the dialog opens is the
     * one reported on close. Texts come from setInfo when it is present and fall back to built-in
     * strings otherwise. One button reports the close and finishes; the other dismisses the dialog
     * and opens the task list.
     */
    public void showTipDialog(Context mContext, String TaskType) {
        String Txt2 = "更多好的应用等待你去体验，试玩领取更多奖励。";

        final CustomDialog dialog = new CustomDialog(mContext, false);

        View view = View.inflate(mContext, R.layout.dialog_ff_layout, null);
        TextView tv_title = view.findViewById(R.id.dialog_title);
        tv_title.setText(setInfo == null ? Txt2 : setInfo.getAlertTxtSecond());
        Button b_space = view.findViewById(R.id.dialog_b_space);
        b_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadListenerManage.getInstance().onClosed("video", true, "广告播放完毕", TaskType);
                TxRewardVideoActivity.this.finish();
                dialog.dismiss();
            }
        });

        Button b_cancel = view.findViewById(R.id.dialog_b_cancel);
        b_cancel.setText(setInfo == null ? "试玩赚奖励" : setInfo.getAlertTxtOne());
        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                toPlayGame();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Opens TaskListActivity in a new task with the extra "time" set to 30 and finishes this
     * screen. This path makes no onClosed report.
     */
    public void toPlayGame() {
        Intent intent = new Intent(mContext, TaskListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("time", 30);
        startActivity(intent);
        finish();
    }

}
