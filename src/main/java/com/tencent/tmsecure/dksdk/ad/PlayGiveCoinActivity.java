/*
 * Shows a full-screen reward-style ad card for the one app entity passed in the launching Intent.
 * A tap opens that app if it is already installed; otherwise it gets the app's APK onto the device
 * and starts the install. onCreate reads the Serializable extras, fills the card and creates the
 * main-thread handler. A tap goes through the runtime permission check on Android M and later and
 * ends in beginDown, which either installs a file already on disk or starts DownLoadRunnable on a
 * new thread. That worker enqueues the request with DownloadManager, polls its status, posts
 * progress and completion to mUpdateUIHandler, and on success starts the install and registers the
 * package receiver. isDowning and installBroadcastReceiver are written from both the UI thread and
 * the worker.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.Manifest;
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
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmsecure.dksdk.Bean.MyStyleAdEntity;
import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.DialogUtil;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayGiveCoinActivity extends Activity implements View.OnClickListener{

    private RelativeLayout AdRl;
    private int position;
    private Context mContext;
    private boolean isDowning = false;//是否在下载中
    /**
     * Time of the last tap that started the download path, used as a 2-second guard against
     * repeated taps.
     */
    private long mExitTime;
    private ProgressBar pb;
    /**
     * Read from the "coinNum" extra with default 0; 0 hides the reward label.
     */
    private int coinNum;
    private static final String TAG = "DKTMSDK";
    private SetInfo setInfo;
    /**
     * Set only by receiveMessage from the "MyAdEntity" extra; it stays null when the Intent has no
     * extras.
     */
    private MyStyleAdEntity mAdEntity;
    private ImageView shutIcon;
    private ImageView mMiddleIcon;
                               
    /**
     * Both the card button and the whole ad area route here; nothing happens until mAdEntity has
     * been read.
     */
    public void onClick(View v) {
        if ((v.getId() == R.id.item_ad_big_pic_btn || v.getId() == R.id.ad_rl) && mAdEntity != null) {
            boolean isInstall = ToolUtil.isPkgInstalled(this.mContext, this.mAdEntity.mPkgName);
            if (isInstall) {
                //应用已安装，直接打开APP
                startAdApp(mAdEntity);
            } else if ((System.currentTimeMillis() - mExitTime <= 2000) || isDowning) {
                Toast.makeText(this.mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
            }else {
                //应用未安装，进行下载操作
                mExitTime = System.currentTimeMillis();
                // On M and later, beginDown is reached only through checkAndRequestPermission or
                // its result callback.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    checkAndRequestPermission();
                }else{
                    beginDown();
                }
            }
        }
    }
    /**
     * The file name is the MD5 of the download URL plus ".apk", the same name CreateRequest and
     * the success branch use. A finished earlier download of the same URL is therefore installed
     * straight from public Downloads instead of being fetched again.
     */
    public void beginDown(){
        String apkName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
        String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
        if (ToolUtil.fileIsExists(ApkInstallPath)) {
            DownloadUtils.installApk(Uri.parse(ApkInstallPath), this.mContext);
            listenerInstall(mAdEntity);
        } else {
            // When the system download manager is disabled, this opens the app details screen of
            // the downloads provider so the user can enable it.
            if (ToolUtil.checkDownloadManagerEnable(this.mContext)) {
                // The download runs on its own thread because queryDownloadProgress polls in a
                // blocking loop until the download ends.
                new Thread(new DownLoadRunnable(this.mContext, mAdEntity)).start();
                Toast.makeText(this.mContext, "已加入下载队列", Toast.LENGTH_SHORT).show();
                DownloadListenerManage.getInstance().onAdClick(mAdEntity.mPkgName, "plaque");
                ReportListenerManage.getInstance().onAdClick(0);
            } else {
                Toast.makeText(this.mContext, "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                intent.setData(uri);
                this.mContext.startActivity(intent);
            }
        }
    }
    /**
     * receiveMessage must run before initWebView, which reads mAdEntity. The handler is created
     * last, but the worker only starts after a tap, so the handler exists by the time messages
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_layout);
        this.mContext = this;
        coinNum = getIntent().getIntExtra("coinNum",0);
        receiveMessage();
        shutIcon = findViewById(R.id.dk_dislike_icon);
        shutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key is swallowed in onKeyDown, so this icon is the way the user leaves
                // the screen; the close is reported before finishing.
                DownloadListenerManage.getInstance().onClosed("plaque",false,"","");
                finish();
            }
        });
        AdRl = findViewById(R.id.ad_rl);
        AdRl.setOnClickListener(this);
        AdRl.setVisibility(View.VISIBLE);
        DownloadListenerManage.getInstance().onShow("plaque","APP");
        ReportListenerManage.getInstance().onShow(0);
        initWebView();
        pb = findViewById(R.id.id_progress);
        mUpdateUIHandler = new Handler(getMainLooper()) {
            // The handler is bound to the main looper, so the worker thread can post UI updates.
            // Message 102 carries the percent in arg1, and message 103 hides the bar after
            // success.
            public void handleMessage(android.os.Message msg)
            {
                if (msg.what == 102)
                {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(msg.arg1);
                } else if (msg.what == 103) {
                    pb.setVisibility(View.GONE);
                }
            }
        };
    }
    /**
     * Reads the "setInfo" and "MyAdEntity" extras. Any exception, such as a failed cast, is
     * printed and leaves the fields as they were.
     */
    private void receiveMessage(){
        try{
            Intent intent = getIntent();
            if(intent!=null){
                Bundle infod = intent.getExtras();
                if(infod!=null){
                    setInfo = (SetInfo)infod.getSerializable("setInfo");
                    mAdEntity = (MyStyleAdEntity) infod.getSerializable("MyAdEntity");
                    Log.e(TAG, "receiveMessage responseInfo="+setInfo);
                    Log.e(TAG, "receiveMessage myStyleAdEntity="+mAdEntity);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Fills the ad card's titles, icon, reward label and download counter, and starts the button
     * pulse.
     */
    private void initWebView() {
        final RelativeLayout mainRl = findViewById(R.id.main_rl);
        mainRl.setVisibility(View.VISIBLE);
        TextView mMiddleTitle = findViewById(R.id.item_ad_big_pic_sub_msg);
        TextView mMiddleSubTitle = findViewById(R.id.item_ad_big_pic_title);
        mMiddleIcon = findViewById(R.id.item_ad_big_pic_icon);
        TextView DownNum = findViewById(R.id.num_down);
        Button mMiddleBtn = findViewById(R.id.item_ad_big_pic_btn);
        mMiddleBtn.setOnClickListener(this);
        TextView coinNumTv = findViewById(R.id.add_coin_num);
        // INVISIBLE keeps the label's space in the layout. With coinNum 50 the label reads
        // "+50金币".
        if (coinNum == 0) {
            coinNumTv.setVisibility(View.INVISIBLE);
        } else {
            coinNumTv.setVisibility(View.VISIBLE);
            coinNumTv.setText("+" + this.coinNum + "金币");
        }
        Random ra = new Random();
        // nextInt(6910) yields 0 to 6909, so the displayed count ranges from 6658 to 13567 and
        // changes on each creation.
        int num = ra.nextInt(6910) + 6658;
        DownNum.setText("今日已有" + num + "人领取奖励");
        mMiddleTitle.setText(mAdEntity.mMainTitle);
        mMiddleSubTitle.setText(mAdEntity.mSubTitle);
        GlideLoadUtils.getInstance().glideLoad(this, mAdEntity.mIconUrl, mMiddleIcon);
        // This scales from 85% to 100% around the view's top-left corner, the default pivot for
        // this constructor. It lasts 400 ms each way and reverses endlessly, so the button pulses.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.85f,1.0f, 0.85f, 1.0f);
        scaleAnim.setDuration(400);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        AnimationSet smallAnimationSet = new AnimationSet(false);
        smallAnimationSet.addAnimation(scaleAnim);
        mMiddleBtn.startAnimation(smallAnimationSet);
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(){
        List<String> lackedPermission = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        // 权限都已经有了，那么执行下一步操作
        if(lackedPermission.size() == 0) {
            beginDown();
        } else { // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions); // 将List转为数组
            requestPermissions(requestPermissions, 1024);
        }
    }
    /**
     * Returns true for an empty result array as well, since only an explicit denial returns false.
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
        // A different request code or any denied permission shows the prompt dialog, with this
        // activity as its click listener.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            beginDown();
        }else {
            DialogUtil.showSelectDialog(this.mContext,"温馨提示", "", "确定","取消",this).show();
        }
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so back never closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // installBroadcastReceiver may be null or already unregistered; the override below
        // swallows whatever the framework throws.
        unregisterReceiver(installBroadcastReceiver);
        super.onDestroy();
    }
    /**
     * Any Throwable from unregistering is discarded, so repeated or premature calls do not crash.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable th) {
        }
    }
    /**
     * Returns null instead of throwing when registration fails.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable th) { return null; }
    }
    /**
     * Watches for added or replaced packages and reacts only to the ad's own package. The receiver
     * unregisters itself on a match, so it reports once per install.
     */
    private void listenerInstall(MyStyleAdEntity mStyleAdEntity) {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" URI, so the filter matches nothing without this
        // data scheme.
        installFilter.addDataScheme("package");
        // one install listened for at a time
        unregisterReceiver(installBroadcastReceiver);
        installBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part of the data URI is the installed package name.
                if (!mStyleAdEntity.mPkgName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                PlayGiveCoinActivity.this.unregisterReceiver(PlayGiveCoinActivity.this.installBroadcastReceiver);
                DownloadListenerManage.getInstance().onInstalled(mStyleAdEntity.mPkgName,"plaque");
                ReportListenerManage.getInstance().onInstalled(0);
            }
        };
        registerReceiver(installBroadcastReceiver, installFilter);
    }
    /**
     * Closes this screen first, then launches the app's launcher intent and reports it as active.
     * Any failure in the launch, including a package with no launch intent, is discarded.
     */
    private void startAdApp(MyStyleAdEntity mStyleAdEntity) {
        try {
            if (!isFinishing())
                finish();
            ReportListenerManage.getInstance().onAppActive(0);
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(mStyleAdEntity.mPkgName);
            startActivity(intent);
        } catch (Throwable th) { }

    }

    /**
     * A non-static inner class, so it can set the activity's isDowning, call listenerInstall and
     * post to mUpdateUIHandler.
     */
    public class DownLoadRunnable implements Runnable {

        private MyStyleAdEntity mAdEntity;
        private Context mContext;

        public DownLoadRunnable(Context context, MyStyleAdEntity _mAdEntity) {
            this.mContext = context;
            this.mAdEntity = _mAdEntity;
        }

        public void run() {
            startDownload();
        }

        /**
         * Marks the download as running before enqueueing. The id is returned only after polling
         * ends, because queryDownloadProgress blocks.
         */
        private long startDownload() {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE);
            isDowning = true;
            ReportListenerManage.getInstance().onDown(0);
            long requestId = downloadManager.enqueue(CreateRequest(this.mAdEntity.mDownloadUrl));
            queryDownloadProgress(requestId, downloadManager);
            return requestId;
        }

        /**
         * Re-queries the single row for this id in a loop with no pause. The loop ends on success,
         * failure, or a missing row; pending and paused states keep it polling.
         */
        private void queryDownloadProgress(long requestId, DownloadManager downloadManager) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(new long[]{requestId});
            try {
                boolean isGoing = true;
                while (isGoing) {
                    Cursor cursor = downloadManager.query(query);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        Log.e(TAG, "------ H5 DownloadManager.state  =" + state);
                        switch (state) {
                            case DownloadManager.STATUS_RUNNING: {
                                int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int currentSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                // Progress is a whole percent of bytes so far over total size. For
                                // example, 2,500,000 of 10,000,000 bytes gives 25.
                                final int progress = (int) (((float) currentSize / (float) totalSize) * 100f);

                                Message msg1 = mUpdateUIHandler.obtainMessage(102, progress, 0, this.mAdEntity);
                                mUpdateUIHandler.sendMessage(msg1);
                                break;
                            }
                            // Clears both flags and rebuilds the same MD5-based path that
                            // CreateRequest used. It then reports, starts the install, registers
                            // the install receiver and hides the bar.
                            case DownloadManager.STATUS_SUCCESSFUL: {
                                isGoing = false;
                                isDowning = false;
                                String apkName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
                                String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
                                DownloadListenerManage.getInstance().onDownloadFinished(mAdEntity.mPkgName,"plaque");
                                ReportListenerManage.getInstance().onDownloadFinished(0,ApkInstallPath);
                                DownloadUtils.installApk(Uri.parse(ApkInstallPath), this.mContext);
                                listenerInstall(this.mAdEntity);
                                Message msg = mUpdateUIHandler.obtainMessage(103, 0, 0, this.mAdEntity);
                                mUpdateUIHandler.sendMessage(msg);
                                break;
                            }
                            // On failure the loop stops and isDowning clears so a new tap can
                            // retry; no message is posted, so the bar keeps its last state.
                            case DownloadManager.STATUS_FAILED:
                                isGoing = false;
                                isDowning = false;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // the download is gone, e.g. cancelled from the notification
                        isGoing = false;
                        isDowning = false;
                    }
                    // Each iteration opens a new cursor, so it is closed every pass.
                    if (cursor != null) cursor.close();
                }

            } catch (Exception e) {
                // Any exception ends polling and clears isDowning so the user can start again.
                isDowning = false;
                e.printStackTrace();
            }
        }

        /**
         * Allows both mobile and Wi-Fi, and saves into public Downloads under the MD5-based name
         * that beginDown checks for.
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
     * Null until the end of onCreate; it must exist before any download message is posted.
     */
    Handler mUpdateUIHandler = null;
    /**
     * Holds at most one receiver at a time; listenerInstall unregisters the old one before
     * replacing it.
     */
    private BroadcastReceiver installBroadcastReceiver;
}
