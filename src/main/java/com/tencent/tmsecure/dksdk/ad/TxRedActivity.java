/*
 * Shows a reward card for one app ad passed in the launching intent, then takes it through
 * download, install and a timed trial, reporting each stage to two listener singletons. onCreate
 * reads the extras, wires the buttons and listeners, and fills and shows the card only when an ad
 * entity arrived. The download runs on a worker thread that polls the system DownloadManager and
 * posts progress to mDownloadUIHandler, which swaps the download button for a progress bubble and
 * back. A package-added broadcast for the ad's package switches the button to its trial label.
 * Tapping it binds MyAppService with the play time and launches the app, and the game-time
 * callback then reports activity and finishes the screen.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tmsdk.module.ad.StyleAdEntity;
import com.tencent.tmsecure.dksdk.Bean.MyStyleAdEntity;
import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.BootReceiver;
import com.tencent.tmsecure.dksdk.util.BootReceiverListener;
import com.tencent.tmsecure.dksdk.util.BubbleProgressView;
import com.tencent.tmsecure.dksdk.util.CustomDialog;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.MyAppService;
import com.tencent.tmsecure.dksdk.util.MyImageLoader;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.SystemTool;
import com.tencent.tmsecure.dksdk.util.ToastHideListener;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TxRedActivity extends Activity {

    protected static final String TAG = "TMSDK";
    /**
     * Request codes matched in onActivityResult: REQUESTCODE_OVER for the overlay-permission
     * screen, REQUESTCODE_USAGE for the usage-access settings that startService opens.
     */
    private static final int REQUESTCODE_OVER = 1234;
    private static final int REQUESTCODE_USAGE = 1232;
    private LinearLayout mRedMain;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private ImageView mIvIcon;
    private TextView mTvNum;
    private TextView mTvCoin;
    private Button mBtnInstall;
    private TextView mTvCountDown;
    /**
     * Seconds for the countdown started in initView; zero or less shows no countdown at all.
     */
    private int nCloseSecond = 0;

    private MyAppService appService;
    /**
     * Trial play time handed to MyAppService, taken from the "mSwtime" extra or, when that is
     * zero, from setInfo's play time.
     */
    private int time;
    private SetInfo setInfo;
    /**
     * nShowCoin keeps "0.0" as its marker for no amount given; receiveMessage replaces it from
     * setInfo, and the tip dialog hides the coin line while it stays "0.0".
     */
    private String nShowName, nShowCoin;
    private String channel, userId;
    private BootReceiver bootReceiver;
    private String coinName;

    private MyImageLoader mMainImageLoader;
    private MyImageLoader mPopImageLoader;

    /**
     * Guards so the show and click reports fire at most once for this activity, whichever of
     * initView or clickDownBtn gets there first.
     */
    private volatile boolean isAdDisplaySend = false;
    private volatile boolean isAdClickSend = false;
    private Button mBtnDownload;
    private BubbleProgressView vProgress;
    /**
     * Main-looper handler that the download thread posts to; message 102 carries a progress
     * percent in arg1, and 103 marks the download as finished.
     */
    public Handler mDownloadUIHandler;

    /**
     * Time of the last download start, used by clickDownBtn to ignore taps that come within 2000
     * ms of it.
     */
    private long mLastClickTime;
    /**
     * True while the worker thread polls a download; it is cleared on success, failure, a vanished
     * row or an exception, and clickDownBtn refuses a second download while it is set.
     */
    private volatile boolean isDowning = false;
    /**
     * APK file name chosen by CreateRequest; null until the first download is queued, then read by
     * clickDownBtn to find a finished file and by the poller to install it.
     */
    private String mApkFileName = null;
    private MyStyleAdEntity mAdEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the translucent,
        // title-less style.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.jl_activity_tx_red);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // receiveMessage must run first because the coin text, the times and the ad entity used
        // below come from it; it may call finish when no ad arrived, yet the rest of onCreate
        // still runs.
        receiveMessage();
        mMainImageLoader = new MyImageLoader();
        mPopImageLoader = new MyImageLoader();

        mRedMain = findViewById(R.id.jl_red_main);
        // The card stays hidden until initView has filled it from the ad entity.
        mRedMain.setVisibility(View.GONE);

        mTvCoin = findViewById(R.id.tv_red_item_coin);
        mTvCoin.setText("+" + nShowCoin + coinName);
        mTvCountDown = findViewById(R.id.tvCountDown);
        mTvNum = findViewById(R.id.tv_red_item_num_down);
        // nextInt(8888) yields 0 to 8887, so the count shown lies between 6658 and 15545.
        int num = new Random().nextInt(8888) + 6658;
        mTvNum.setText("今日已有" + num + "人领取奖励");

        mIvIcon = findViewById(R.id.iv_red_item_icon);
        mTvTitle = findViewById(R.id.tv_red_item_title);
        mTvSubTitle = findViewById(R.id.tv_red_item_sub_title);

        ImageButton mBtn_close = findViewById(R.id.btn_close);
        mBtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(TxRedActivity.this);
            }
        });

        mBtnInstall = findViewById(R.id.btn_red_install);
        mBtnInstall.startAnimation(AnimationUtils.loadAnimation(this, R.anim.jl_btn_scale));
        mBtnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击下载/安装
                clickDownBtn();
                // The activity is asked to finish right after clickDownBtn, whichever path that
                // took.
                requestFinish();
            }
        });

        vProgress = findViewById(R.id.view_progress);

        // Bound to the main looper so the worker thread can change views; for 102 an arg1 of 45
        // sets the bubble to 0.45, and 103 brings the button back with the install label and
        // background.
        mDownloadUIHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 102) {
                    mBtnDownload.setVisibility(View.GONE);
                    vProgress.setVisibility(View.VISIBLE);
                    // 更新进度条
                    vProgress.setProgress(((float) msg.arg1) / 100);
                } else if (msg.what == 103) {
                    vProgress.setVisibility(View.GONE);
                    mBtnDownload.setVisibility(View.VISIBLE);
                    mBtnDownload.setText("安装应用");
                    mBtnDownload.setBackgroundResource(R.drawable.sdk_btn_anzhuanglq);

                }
            }
        };


        mBtnDownload = findViewById(R.id.btn_red_download);
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label selects the action: the trial label, set by the install
                // listener, launches the app through startService; the claim label shows a toast
                // and reports a click; any other label starts or installs the download.
                if (mBtnDownload.getText().toString().trim().equals("开始试玩")) {
                    DownloadListenerManage.getInstance().onPlayed("app");
                    startService(mAdEntity.mPkgName);
                } else if (mBtnDownload.getText().toString().trim().equals("领取金币")) {
                    ToolUtil.toastView(TxRedActivity.this, R.drawable.djspop_icon_gold, "成功领取金币");
                    ReportListenerManage.getInstance().onAdClick(0);
                } else {
                    clickDownBtn();
                }
            }
        });


        BootReceiverListener.getInstance().setListener(new BootReceiverListener.BootListener() {
            @Override
            public void listener(String packageData) {
                if (!TextUtils.isEmpty(packageData)) {
                    // Keeps the text after the first colon, so "a:b" gives "b"; with no colon
                    // indexOf returns -1 and the whole text is kept.
                    String pkgName = packageData.substring(packageData.indexOf(":") + 1);
                    Log.e(TAG, "完成" + packageData.substring(packageData.indexOf(":") + 1));
                    Log.e(TAG, "mAdEntity.mPkgName" + mAdEntity.mPkgName);

                    // Installs of any other package are ignored, so the install reports below fire
                    // only for the advertised app.
                    if (!pkgName.equals(mAdEntity.mPkgName)) return;

                    ReportListenerManage.getInstance().onInstalled(0);
                    DownloadListenerManage.getInstance().onInstalled(mAdEntity.mPkgName, "app");

                    //安装成功

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnDownload.setText("开始试玩");
                            mBtnDownload.setBackgroundResource(R.drawable.sdk_btn_download);
                        }
                    });
                }

            }
        });

        GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {

            @Override
            public void listener(int time) {
                // The app is reported active and awakened with a StyleAdEntity copy made by
                // toMyAdEntity, then the activity closes; the time argument is only logged.
                ReportListenerManage.getInstance().onAppActive(0);
                ReportListenerManage.getInstance().onAwakened(toMyAdEntity(mAdEntity), 0);
                Log.i("TAG", "回调时间---" + time);

                requestFinish();
            }
        });


        // The card is filled and shown only when receiveMessage found an ad entity.
        if (mAdEntity != null) {
            initView();
        }
    }

    private void receiveMessage() {
        // Any exception, such as an extra of the wrong serializable type, is printed, and the
        // fields keep whatever was read before it.
        try {
            Intent i = getIntent();
            if (i != null) {
                Bundle d = i.getExtras();
                if (d != null) {
                    setInfo = (SetInfo) d.getSerializable("setInfo");
                    time = d.getInt("mSwtime", 0);
                    nShowCoin = d.getString("mShowCoin", "0.0");
                    nCloseSecond = d.getInt("closeSecond", 0);
                    channel = d.getString("channel");
                    userId = d.getString("media_id");
                    mAdEntity = (MyStyleAdEntity) d.getSerializable("MyAdEntity");
                    time = d.getInt("mSwtime");

                    Log.e(TAG, "1110nShowCoin" + nShowCoin);
                    Log.e(TAG, "1110time" + time);
                    Log.e(TAG, "1110coinName" + coinName);


                    if (setInfo != null) {
                        // With no "mShowCoin" extra the amount stays "0.0" and becomes
                        // setInfo.getPoint() as text, while an explicit amount is kept; a zero
                        // time likewise falls back to setInfo.getPlayTime().
                        nShowCoin = nShowCoin.equals("0.0") ? "" + setInfo.getPoint() : nShowCoin;
                        time = time == 0 ? setInfo.getPlayTime() : time;
                        coinName = setInfo.getCreditName();
                    }

                    Log.e(TAG, "TxRedActivity ShowCoin" + nShowCoin);
                    Log.e(TAG, "TxRedActivity time" + time);
                    Log.e(TAG, "TxRedActivity coinName" + coinName);

                    Log.e(TAG, "receiveMessage myStyleAdEntity=" + mAdEntity);
                    // With no ad there is nothing to show, so a load failure is reported and the
                    // activity finishes.
                    if (mAdEntity == null) {
                        DownloadListenerManage.getInstance().onLoadFail("获取广告失败，请重试", "app");
                        finish();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a non-null mAdEntity and the views found in onCreate; it fills the card, starts the
     * optional countdown and reports the ad as shown.
     */
    protected void initView() {

        if (setInfo != null) {
            nShowName = setInfo.getCreditName();
            Log.e(TAG, "-- time =" + time);
            Log.e(TAG, "-- nShowCoin =" + nShowCoin);
            Log.e(TAG, "-- nShowName =" + nShowName);
        }


        mTvTitle.setText(mAdEntity.mSubTitle);//App名字
        mTvSubTitle.setText(mAdEntity.mMainTitle);//介绍
        mMainImageLoader.showImageByThread(mIvIcon, mAdEntity.mIconUrl);//icon


        if (nCloseSecond > 0) {
            // Ticks every 1000 ms and shows the whole seconds left, rounded down; at the end it
            // shows 0 and hides the text. nCloseSecond * 1000 is computed as an int.
            CountDownTimer downTimer = new CountDownTimer(nCloseSecond * 1000, 1000) {

                public void onTick(long millisUntilFinished) {

                    mTvCountDown.setVisibility(View.VISIBLE);
                    mTvCountDown.setText(millisUntilFinished / 1000 + "");

                }

                public void onFinish() {
                    mTvCountDown.setText("0");
                    mTvCountDown.setVisibility(View.INVISIBLE);

                }
            };

            downTimer.start();
        }

        mRedMain.setVisibility(View.VISIBLE);

        // 广告展示上报
        ReportListenerManage.getInstance().onShow(0);
        // The reported type is "APP" for APP ads and "H5" for every other mAdType value.
        DownloadListenerManage.getInstance().onShow("app", mAdEntity.mAdType.name().equals("APP") ? "APP" : "H5");

        // Marks the show as reported so clickDownBtn does not report it a second time.
        isAdDisplaySend = true;
    }

    /**
     * 下载Button点击事件
     */
    public void clickDownBtn() {
        // Installs an APK already downloaded under mApkFileName, otherwise reports show and click
        // once and starts a download, asking for runtime permissions first on Android 6 and later.
        // Taps within 2000 ms of the last start, or while a download runs, only show a toast.
        if (mAdEntity == null) return;
        if (System.currentTimeMillis() - mLastClickTime > 2000 && !isDowning) {
            // The file is looked up by the name the last queued download used, so before any
            // download there is no earlier file to find.
            String strFilePath = DownloadUtils.getDownloadApkPath(mApkFileName);
            if (!isDowning && ToolUtil.fileIsExists(strFilePath)) {
                Uri apkUri = Uri.parse(strFilePath);
                DownloadUtils.installApk(getApplicationContext(), apkUri);
                return;
            } else {
                if (!isAdDisplaySend) {
                    ReportListenerManage.getInstance().onShow(0);
                    isAdDisplaySend = true;//防止重复上报广告展示
                }
                if (!isAdClickSend) {
                    ReportListenerManage.getInstance().onAdClick(0);
                    DownloadListenerManage.getInstance().onAdClick(mAdEntity.mPkgName, "app");
                    isAdClickSend = true;//防止重复上报广告点击
                }

                // With an empty download URL nothing starts and mLastClickTime is not updated, so
                // the reports still fire once but the tap does nothing more.
                if (!TextUtils.isEmpty(mAdEntity.mDownloadUrl)) {
                    mLastClickTime = System.currentTimeMillis();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndRequestPermission();
                    } else {
                        beginDown();
                    }
                }
            }
        } else {
            showToast("正在下载中...", false);
        }
    }

    /**
     * Toast提示框
     */
    private void showToast(final String str, final boolean isLongShow) {
        // Posting to a main-looper handler lets showToast be called from the download thread as
        // well as the main thread.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(TxRedActivity.this, str, isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void beginDown() {
        Log.e(TAG, "开始下载" + mAdEntity.mSubTitle + " 包名:" + mAdEntity.mPkgName);
        showToast("开始下载" + mAdEntity.mSubTitle + "...", false);
        // The download runs on its own thread because the poller loops until the download ends and
        // would otherwise block the main thread.
        new Thread(new DownLoadRunnable(TxRedActivity.this, mAdEntity)).start();
    }

    @TargetApi(Build.VERSION_CODES.M)

    protected void checkAndRequestPermission() {
        // Only storage and phone-state permissions not yet granted are collected; with none
        // missing the download starts at once, otherwise it waits for onRequestPermissionsResult
        // with code 1024.
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        Log.d(TAG, "  checkSelfPermission lackedPermission.size() =" + lackedPermission.size());
        if (lackedPermission.size() == 0) {
            beginDown();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any permission is denied the download does not start, and a new tap goes through the
        // same check again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the download that waited for the permissions starts once they are granted
        if (requestCode == 1024 && ToolUtil.isAllGranted(grantResults)) {
            beginDown();
        }
    }

    /**
     * 开始下载
     */
    public class DownLoadRunnable implements Runnable {
        /**
         * Being an inner class, the runnable sets the activity's isDowning and mApkFileName and
         * posts to its handler; its own mAdEntity field shadows the activity's one.
         */
        private MyStyleAdEntity mAdEntity;
        private Context mContext;

        public DownLoadRunnable(Context context, MyStyleAdEntity _mAdEntity) {
            mContext = context;
            mAdEntity = _mAdEntity;
        }

        @Override
        public void run() {
            startDownload();
        }

        private long startDownload() {
            DownloadManager down = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // isDowning is set before enqueuing so clickDownBtn refuses a second download at once;
            // queryDownloadProgress then blocks this thread until the download ends.
            isDowning = true;
            ReportListenerManage.getInstance().onDown(0);
            long myDownID = down.enqueue(CreateRequest(mAdEntity.mDownloadUrl));
            queryDownloadProgress(myDownID, down);
            return myDownID;
        }

        /**
         * Polls the download's row in a loop, opening a fresh cursor each pass and closing it
         * afterwards; paused, pending and unknown states keep looping, and the loop stops on
         * success, failure, a missing row or an exception.
         */
        private void queryDownloadProgress(long myDownID, DownloadManager down) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(myDownID);
            Cursor cursor = null;
            try {
                boolean isGoing = true;
                while (isGoing) {
                    cursor = down.query(query);
                    int statusIdx = 0;
                    int totalBytesIdx = 0;
                    int downloadBytesIdx = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(statusIdx);
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isGoing = false;
                                isDowning = false;
                                // On success the installer is started for the saved file, and
                                // message 103 makes the button show the install label.
                                String strApkPath = DownloadUtils.getDownloadApkPath(mApkFileName);//APK路径
                                ReportListenerManage.getInstance().onDownloadFinished(0, mApkFileName);//实际下载APK完成
                                DownloadListenerManage.getInstance().onDownloadFinished(mAdEntity.mPkgName, "app");//实际下载APK完成
                                Log.e(TAG, "onDownloadFinished  =" + mAdEntity.mPkgName);
                                DownloadUtils.installApk(Uri.parse(strApkPath), mContext);

                                Message message = mDownloadUIHandler.obtainMessage(103, 0, 0, mAdEntity);
                                message.what = 103;
                                mDownloadUIHandler.sendMessage(message);

                                break;
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_FAILED:
                                isGoing = false;
                                isDowning = false;

                                break;
                            case DownloadManager.STATUS_RUNNING:
                                totalBytesIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                int totalSize = cursor.getInt(totalBytesIdx);
                                downloadBytesIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                int currentSize = cursor.getInt(downloadBytesIdx);
                                // The percent comes from bytes, e.g. 3,000,000 of 12,000,000 gives
                                // 25, and arg1 carries it to the handler.
                                int progress = (int) (((float) currentSize) / totalSize * 100);
                                Message msg = mDownloadUIHandler.obtainMessage(102, progress, 0, mAdEntity);
                                msg.what = 102;
                                mDownloadUIHandler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }

                    } else {
                        // the download is gone, e.g. cancelled from the notification
                        isGoing = false;
                        isDowning = false;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                isDowning = false;
                ex.printStackTrace();
            }
        }

        //创建下载请求
        private DownloadManager.Request CreateRequest(String downloadUrl) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            // The download may not run while roaming.
            request.setAllowedOverRoaming(false);
            // The name joins the MD5 of the URL with the current millis, so each request gets a
            // fresh file and never overwrites an earlier download of the same URL.
            mApkFileName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + "_" + System.currentTimeMillis() + ".apk";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mApkFileName);
            return request;
        }
    }


    /**
     * Set after bindService so onDestroy unbinds only a service this activity bound.
     */
    private boolean mBindService = false;

    /**
     * Starts the trial. On Android 5 and later without usage access, and when
     * SystemTool.isNoOption agrees, it opens the usage-access settings and returns, resuming in
     * onActivityResult. Otherwise it binds MyAppService with the play time and launches the ad's
     * app by package.
     */
    private void startService(String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SystemTool.getUsageStatsList(this)) {
                if (SystemTool.isNoOption(this)) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    Toast.makeText(this, "需要取的查看手机app运行时间的权限", Toast.LENGTH_SHORT).show();
                    startActivityForResult(intent, REQUESTCODE_USAGE);
                    return;
                }
            }
        }

        Intent mIntent = new Intent(this, MyAppService.class);
        mIntent.putExtra("time", time);
        // conn is set when the activity is created, so the bind always happens here, once per
        // call.
        if (conn != null) {
            bindService(mIntent, conn, BIND_AUTO_CREATE);
            mBindService = true;
        }

        Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
        startActivity(intent);
    }


    /**
     * On connect it hands the play time and package to the service; on disconnect it stops that
     * service and drops the reference.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appService = ((MyAppService.MyAppBinder) service).getService();
            appService.showMyInfo(time, mAdEntity.mPkgName);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (appService != null) {
                appService.stopSelf();
            }
            appService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // one receiver at a time, however often the screen comes back
        if (bootReceiver != null) {
            getApplicationContext().unregisterReceiver(bootReceiver);
        }
        bootReceiver = new BootReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);//安装
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);//卸载
        filter.addDataScheme("package");
        // The receiver is registered on the application context, so onStart and onDestroy
        // unregister it on that same context.
        getApplicationContext().registerReceiver(bootReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The service is stopped and unbound, and the package receiver removed, before the
        // activity is torn down.
        if (appService != null) {
            appService.stopSelf();
        }
        if (mBindService && conn != null) {
            unbindService(conn);
        }
        if (bootReceiver != null) {
            getApplicationContext().unregisterReceiver(bootReceiver);
        }
        Log.e("TAG", "-------------onDestroy");
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the overlay-permission screen, on Android 6 and later, the trial continues only
        // when the permission was granted.
        if (requestCode == REQUESTCODE_OVER) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "未获取到悬浮窗权限", Toast.LENGTH_SHORT).show();
                } else {
                    startService(mAdEntity.mPkgName);
                }
            }
        }
        // back from the usage-access settings: the trial goes on once access is given
        if (requestCode == REQUESTCODE_USAGE && SystemTool.getUsageStatsList(this)) {
            startService(mAdEntity.mPkgName);
        }
    }

    /**
     * 如果退出将无法获取到奖励，是否退出
     */

    public void showTipDialog(Context context) {
        // Warns that leaving loses the reward: confirming hides toasts, reports the close and
        // finishes; cancelling only dismisses the dialog.
        String info = "退出界面将无法获取奖励哦，是否退出";
        final CustomDialog dialog = new CustomDialog(context, true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View dialogView = View.inflate(context, R.layout.jl_dialog_tip_layout, null);
        TextView text = dialogView.findViewById(R.id.dialog_title);
        text.setText(info);
        TextView mText = dialogView.findViewById(R.id.dialog_coin);
        mText.setText("+" + nShowCoin + coinName);
        // The coin line stays hidden while nShowCoin still holds its "0.0" marker.
        mText.setVisibility(nShowCoin.equals("0.0") ? View.GONE : View.VISIBLE);
        Button mSpace = dialogView.findViewById(R.id.dialog_b_space);
        mSpace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastHideListener.getInstance().sendToastHide(true);
                dialog.dismiss();
                DownloadListenerManage.getInstance().onClosed("app", true, "广告播放完毕", "closed");
                requestFinish();
            }
        });

        Button mCancel = dialogView.findViewById(R.id.dialog_b_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * The synchronized isFinishing check lets the install button, the game-time listener and the
     * dialog each call this, while finish runs only once.
     */
    private synchronized void requestFinish() {
        try {
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the eleven shown fields into a new StyleAdEntity for the onAwakened report; any other
     * fields keep whatever its no-argument constructor sets.
     */
    public StyleAdEntity toMyAdEntity(MyStyleAdEntity myAdEntity) {
        StyleAdEntity mAdEntity = new StyleAdEntity();
        mAdEntity.mAdStyle = myAdEntity.mAdStyle;
        mAdEntity.mStyleId = myAdEntity.mStyleId;
        mAdEntity.mMainTitle = myAdEntity.mMainTitle;
        mAdEntity.mSubTitle = myAdEntity.mSubTitle;
        mAdEntity.mBtnText = myAdEntity.mBtnText;
        mAdEntity.mIconUrl = myAdEntity.mIconUrl;
        mAdEntity.mJumpUrl = myAdEntity.mJumpUrl;
        mAdEntity.mDownloadUrl = myAdEntity.mDownloadUrl;
        mAdEntity.mVideoUrl = myAdEntity.mVideoUrl;
        mAdEntity.mPkgName = myAdEntity.mPkgName;
        mAdEntity.mAdType = myAdEntity.mAdType;
        return mAdEntity;
    }
}
