/*
 * Shows the trial-play tasks stored in the local SQLite table TaskLists and handles a tap on one
 * of them. inData copies each row into a StyleAdEntityList and gives the list to a
 * TaskListAdapter. On a tap, a per-package SharedPreferences record holding a date and a trial
 * count decides one of three outcomes: block the tap, move the game to GameSuccess, or start a
 * trial. A trial launches an installed app through startService, installs an APK that is already
 * downloaded, or downloads it on a worker thread with DownloadManager. The click handler, the
 * service connection and the GameTimeListener callback share the fields pkgName, mNumber and time,
 * so onCreateView must run before any tap.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.DataUtils;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GameDatabaseHelper;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.MyAppService;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.SharedPreferences;
import com.tencent.tmsecure.dksdk.util.SystemTool;
import com.tencent.tmsecure.dksdk.util.TaskDatabaseHelper;
import com.tencent.tmsecure.dksdk.util.ToolUtil;
import com.tmsdk.ManagerCreator;
import com.tmsdk.module.ad.AdManager;
import com.tmsdk.module.ad.StyleAdEntity;

import java.util.ArrayList;
import java.util.List;

public class Fragment1 extends Fragment {
    /**
     * Set true when a download is enqueued and false when polling ends or fails. It is written
     * from the download worker thread.
     */
    private boolean isDowning = false;
    /**
     * Opened on TaskLists.db in onCreateView. It supplies the task rows, and it is closed in
     * onDestroy and when a download fails.
     */
    private TaskDatabaseHelper dbHelper;
    private StyleAdEntityList styleAdEntityList;
    /**
     * Request codes matched in onActivityResult. REQUESTCODE_USAGE is sent by startService when
     * usage access is missing.
     */
    private final static int REQUESTCODE_USAGE = 1232;
    private final static int REQUESTCODE_OVER = 1234;
    private String userId;
    private ListView mListView;
    private List<StyleAdEntityList> mData;
    private MyAppService appService;
    /**
     * Trial time read from the fragment argument "time". It stays 0 when there are no arguments,
     * and it is passed to the adapter, the service intent and showMyInfo.
     */
    private int time;
    private EndBindReceiver receiver;
    /**
     * True once the receiver is registered. onDestroy unregisters only while it is true, then
     * clears it.
     */
    private boolean ReceiverTag;
    /**
     * Trial count for the most recently tapped package. It is parsed from the preference record
     * and incremented by the GameTimeListener callback. There is one field for all rows, so it
     * always refers to the last tap.
     */
    private int mNumber;
    private int mSumNumber;

    private GameDatabaseHelper mDbSuccess;
    /**
     * Package of the last tapped task. It is set before startService because both the connection
     * callback and the launch intent read it.
     */
    public static String pkgName;

    /**
     * Once bound, gets the service through the binder cast and asks it to show info for the
     * current time and pkgName. On disconnect appService is cleared, so onDestroy and
     * EndBindReceiver skip unbinding.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            appService = ((MyAppService.MyAppBinder) iBinder).getService();
            appService.showMyInfo(time, pkgName);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            appService = null;
        }
    };

    /**
     * Obtained from ManagerCreator in onCreateView. It is used only to report a finished download.
     */
    private AdManager mAdManager;


    /**
     * The order of steps matters: arguments give time before inData hands it to adapters, and
     * dbHelper and mListView must exist before inData runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1_view, container, false);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            time = mBundle.getInt("time");
        }
        // Broadcasts with this action reach EndBindReceiver, which unbinds the trial service.
        IntentFilter filter = new IntentFilter("com.tencent.tmsecure.dksdk.ad.TaskListActivity.EndReceiver");
        receiver = new EndBindReceiver();
        mAdManager = ManagerCreator.getManager(AdManager.class);
        // The tag is set true just before the check, so the receiver is always registered here.
        ReceiverTag = true;
        dbHelper = new TaskDatabaseHelper(getActivity(), "TaskLists.db", null, 1);
        if (ReceiverTag) {
            getActivity().registerReceiver(receiver, filter);
        }
        userId = ToolUtil.getIMEI(getActivity());
        mListView = view.findViewById(R.id.li);
        inData();
        return view;
    }

    /**
     * Rebuilds mData from every TaskLists row, copying only the icon, download URL, package,
     * titles and style id onto each entity. With zero rows mData stays empty and no adapter is
     * set.
     */
    private void inData() {
        mData = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("TaskLists", null, null, null, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    int mStyleId = cursor.getInt(cursor.getColumnIndex("mStyleId"));
                    String mIconUrl = cursor.getString(cursor.getColumnIndex("mIconUrl"));
                    String mDownloadUrl = cursor.getString(cursor.getColumnIndex("mDownloadUrl"));
                    String mVideoUrl = cursor.getString(cursor.getColumnIndex("mVideoUrl"));
                    String mBigPicUrl = cursor.getString(cursor.getColumnIndex("mBigPicUrl"));
                    String mPkgName = cursor.getString(cursor.getColumnIndex("mPkgName"));
                    String mTaskType = cursor.getString(cursor.getColumnIndex("mTaskType"));
                    String mUniqueKey = cursor.getString(cursor.getColumnIndex("mUniqueKey"));
                    String mSubTitle = cursor.getString(cursor.getColumnIndex("mSubTitle"));
                    String mMainTitle = cursor.getString(cursor.getColumnIndex("mMainTitle"));

                    // A new entity for each row keeps the list items distinct.
                    styleAdEntityList=new StyleAdEntityList();
                    styleAdEntityList.setmStyleId(mStyleId);
                    styleAdEntityList.setmPkgName(mPkgName);
                    styleAdEntityList.setmIconUrl(mIconUrl);
                    styleAdEntityList.setmSubTitle(mSubTitle);
                    styleAdEntityList.setmMainTitle(mMainTitle);
                    styleAdEntityList.setmDownloadUrl(mDownloadUrl);

                    mData.add(styleAdEntityList);
                    // An adapter is built and attached on every pass of the loop. Because they all
                    // share mData, the last one shows every row. With three rows, three adapters
                    // are made and the third lists all three items.
                    final TaskListAdapter adapter = new TaskListAdapter(getActivity(), R.layout.list_task_layout, mData, time);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                    // Tap handler. position indexes mData and the adapter. Each branch below reads
                    // or writes the package's preference record.
                    adapter.setOnItemOnClickListenter(new TaskListAdapter.OnItemOnClickListenter() {
                        private String numstr;
                        private SharedPreferences mSpinstance;
                        private MyAppService myAppService;
                        @Override
                        public void OnClickListenters(final int position, int num) {
                            mSpinstance = SharedPreferences.getInstance(getActivity());
                            // 保存格式：日期 + "num=" + 试玩次数
                            String str = mSpinstance.getString(mData.get(position).mPkgName);
                            try {
                                // With a record, DataUtils.IsYesterday on its date part chooses
                                // the path. When it is false, the stored count decides. When it is
                                // true, a new trial starts from the stored count. Without a
                                // record, the last branch starts the first trial.
                                if (str != null && str.length() > 0) {
                                    // The date is the text before "num=". If "num=" is missing,
                                    // indexOf gives -1, substring throws, and the catch below
                                    // swallows the tap.
                                    String nowString =str.substring(0,str.indexOf("num="));
                                    Log.e("DKTMSDK", "nowString -->" + nowString);
                                    Log.e("DKTMSDK", "IsYesterday -->" + DataUtils.IsYesterday(nowString));
                                    if (!DataUtils.IsYesterday(nowString)) {
                                        String mStringNumber = str.substring(str.indexOf("num="));
                                        // substring(4) drops the "num=" prefix. For example,
                                        // "num=2" gives mNumber 2.
                                        mNumber = Integer.valueOf(mStringNumber.substring(4));
                                        Log.e("DKTMSDK", "mStringNumber -->" + mStringNumber + "  --  numstr -->" + numstr);
                                        // The two tests cover every int, so this branch always
                                        // returns. Counts 0 to 3 disable the row with a toast, and
                                        // counts of 4 or more move the game to GameSuccess.
                                        if (mNumber < 4) {
                                            Toast.makeText(getActivity(), "今日已试玩，请明日继续", Toast.LENGTH_SHORT).show();
                                            adapter.setEntable(position);
                                            return;
                                        } else if (mNumber > 3) {
                                            FragmentGameListData(mData.get(position).mPkgName,
                                                    mData.get(position).mIconUrl,
                                                    mData.get(position).mSubTitle);
                                            Toast.makeText(getActivity(), "已试玩3次", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else {
                                        mNumber = Integer.valueOf(str.substring(str.indexOf("num=") + 4)); // trials so far, from an earlier day
                                        // Set before startService, because the service connection
                                        // and the launch intent both read the static pkgName.
                                        pkgName = adapter.getItem(position).getmPkgName();
                                        // Not installed: look first for Download/<MD5 of download
                                        // URL>.apk, the same name CreateRequest gives the file, so
                                        // an earlier finished download is installed instead of
                                        // fetched again.
                                        boolean isExist = ToolUtil.isPkgInstalled(getActivity(), pkgName);
                                        if (isExist) {
                                            startService();
                                        } else {
                                            String mDownloadUrl = adapter.getItem(position).getmDownloadUrl();
                                            String mKey = ToolUtil.getMD5(mDownloadUrl);
                                            String mName = mKey + ".apk";
                                            String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + mName;
                                            if (ToolUtil.fileIsExists(ApkInstallPath)) {
                                                DownloadUtils.installApk(Uri.parse(ApkInstallPath), getActivity());
                                            } else {
                                                Toast.makeText(getActivity(), "已加入下载队列", Toast.LENGTH_SHORT).show();
                                                // The click is reported before the download is
                                                // queued.
                                                DownloadListenerManage.getInstance().onAdClick(pkgName, "video");
                                                // If the system download manager is disabled, its
                                                // app-details settings page is opened instead so the
                                                // user can enable it.
                                                if (ToolUtil.checkDownloadManagerEnable(getActivity())) {
                                                    // A separate thread is needed because
                                                    // queryDownloadProgress polls in a loop until the
                                                    // download ends.
                                                    new Thread(new DownLoadRunnable(getActivity(), adapter.getItem(position))).start();
                                                } else {
                                                    Toast.makeText(getActivity(), "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                                                    intent.setData(uri);
                                                    getActivity().startActivity(intent);
                                                }
                                            }
                                        }
                                        // Set on the shared GameTimeListener instance. Each
                                        // callback reports an awakening with 0 and stores the
                                        // current date string plus the new count. With mNumber 2,
                                        // the record becomes "<date>num=3".
                                        GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
                                            @Override
                                            public void listener(final int time) {
                                                // position is captured from the tap, so the callback
                                                // converts the row that was tapped, read from mData
                                                // when the callback fires.
                                                StyleAdEntity AdEntity = toMyAdEntity(mData.get(position));
                                                Log.e("DKTMSDK", "DataUtils.getDateToString(System.currentTimeMillis()) -->" + DataUtils.getDateToString(System.currentTimeMillis()));
                                                Log.e("DKTMSDK", "AdEntity.mPkgName -->" + AdEntity.mPkgName);
                                                ReportListenerManage.getInstance().onAwakened(AdEntity, 0);
                                                mNumber++;
                                                mSpinstance.saveString(AdEntity.mPkgName, DataUtils.getDateToString(System.currentTimeMillis()) + "" + "num=" + mNumber);
                                                Log.e("DKTMSDK", "mNumber -->" + mNumber + "--  time" + time);
                                            }
                                        });
                                    }
                                } else {
                                    // No record yet, so the count starts at 0 and the first
                                    // callback saves "num=1".
                                    mNumber = 0; // the count is per game
                                    pkgName = adapter.getItem(position).getmPkgName();
                                    boolean isExist = ToolUtil.isPkgInstalled(getActivity(), pkgName);
                                    if (isExist) {
                                        startService();
                                    } else {
                                        String mDownloadUrl = adapter.getItem(position).getmDownloadUrl();
                                        String mKey = ToolUtil.getMD5(mDownloadUrl);
                                        String mName = mKey + ".apk";
                                        String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + mName;
                                        if (ToolUtil.fileIsExists(ApkInstallPath)) {
                                            DownloadUtils.installApk(Uri.parse(ApkInstallPath), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), "已加入下载队列", Toast.LENGTH_SHORT).show();
                                            DownloadListenerManage.getInstance().onAdClick(pkgName, "video");
                                            if (ToolUtil.checkDownloadManagerEnable(getActivity())) {
                                                new Thread(new DownLoadRunnable(getActivity(), adapter.getItem(position))).start();
                                            } else {
                                                Toast.makeText(getActivity(), "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                                                intent.setData(uri);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    }
                                    GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
                                        @Override
                                        public void listener(final int time) {
                                            StyleAdEntity AdEntity = toMyAdEntity(mData.get(position));
                                            Log.e("DKTMSDK", "DataUtils.getDateToString(System.currentTimeMillis()) -->" + DataUtils.getDateToString(System.currentTimeMillis()));
                                            Log.e("DKTMSDK", "AdEntity.mPkgName -->" + AdEntity.mPkgName);
                                            ReportListenerManage.getInstance().onAwakened(AdEntity, 0);
                                            mNumber++;
                                            mSpinstance.saveString(AdEntity.mPkgName, DataUtils.getDateToString(System.currentTimeMillis()) + "" + "num=" + mNumber);
                                            Log.e("DKTMSDK", "mNumber -->" + mNumber + "--  time" + time);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } while (cursor.moveToNext());
            }
        }
        // Only the cursor is closed here. The database stays open until dbHelper is closed.
        cursor.close();
    }


    /**
     * Runs one APK download off the main thread. The row is converted to the SDK entity at
     * construction, and run blocks until the download finishes, fails or disappears.
     */
    public class DownLoadRunnable implements Runnable {
        private Context mContext;

        private StyleAdEntity mAdEntity;

        public DownLoadRunnable(Context context, StyleAdEntityList _mAdEntity) {
            mContext = context;
            mAdEntity = toMyAdEntity(_mAdEntity);
        }

        @Override
        public void run() {
            startDownload();
        }

        /**
         * 开始下载
         *
         * @return 下载任务id
         */
        private long startDownload() {
            // Enqueues the request, then polls on this same thread. The id is returned only after
            // polling ends, and run ignores it.
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            isDowning = true;
            // The URL is trimmed so surrounding whitespace doesn't break Uri parsing.
            long downloadId = downloadManager.enqueue(CreateRequest(mAdEntity.mDownloadUrl.trim()));
            queryDownloadProgress(downloadId, downloadManager, mAdEntity);
            return downloadId;
        }

        /**
         * 创建请求对象
         *
         * @param url 下载地址
         * @return 下载对象
         */
        private DownloadManager.Request CreateRequest(String url) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //允许在WIFI和移动网络下执行下载操作
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // 以url的MD5为文件名，保证文件名是唯一的
            String mName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
            // DIRECTORY_DOWNLOADS is "Download", so the file lands at the path the tap handler and
            // the success case build by hand.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mName);
            return request;
        }

    }
     /**
      * On API 21 and up, when SystemTool reports that usage-stats access is missing, it opens the
      * usage-access settings and returns. onActivityResult calls it again on return. Otherwise it
      * binds MyAppService with the time extra, and BIND_AUTO_CREATE creates the service if needed.
      * It then starts the app's launch intent for pkgName.
      */
     private void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SystemTool.getUsageStatsList(getActivity()) && SystemTool.isNoOption(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                Toast.makeText(getActivity(), "需要取的查看手机app运行时间的权限", Toast.LENGTH_SHORT).show();
                startActivityForResult(intent, REQUESTCODE_USAGE);
                return;
            }
        }
        Intent mIntent = new Intent(getActivity(), MyAppService.class);
        mIntent.putExtra("time", time);
        getActivity().bindService(mIntent, conn, Context.BIND_AUTO_CREATE);
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
        getActivity().startActivity(intent);
    }

    /**
     * Queries DownloadManager for this id repeatedly until the status is successful or failed, or
     * the row is gone. A fresh cursor is opened on each pass.
     */
    private void queryDownloadProgress(long downloadId, DownloadManager downloadManager, StyleAdEntity mAdEntity) {
        SQLiteDatabase mSQL = dbHelper.getReadableDatabase();
        boolean isExist = TxRewardVideoActivity.SQLIsData(mSQL, "TaskLists");
        if (!isExist) {
            mSQL = dbHelper.getWritableDatabase();
        }
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        //set the query filter to our previously Enqueued download
        myDownloadQuery.setFilterById(downloadId);
        //Query the download manager about downloads that have been requested.
        try {
            boolean isGoing = true;
            while (isGoing) {
                Cursor cursor = downloadManager.query(myDownloadQuery);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            final int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            final int downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // The 1.0f factor forces float division. For example, 512 of 2048
                            // bytes gives 25. The value stays in this local.
                            final int progress = (int) (1.0f * downloaded / total * 100);

                            break;
                        // On success the loop stops. The path is rebuilt from the URL's MD5 the
                        // same way CreateRequest named the file, AdManager is told of the finished
                        // file, and installation starts.
                        case DownloadManager.STATUS_SUCCESSFUL: {
                            isGoing = false;
                            isDowning = false;
                            String mName = ToolUtil.getMD5(mAdEntity.mDownloadUrl) + ".apk";
                            String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + mName;
                            if (mAdEntity != null) {
                                mAdManager.onAdAppDownloadSucceed(mAdEntity, ApkInstallPath);
                            }
                            DownloadUtils.installApk(Uri.parse(ApkInstallPath), getActivity());
                            break;
                        }
                        // On failure, polling stops and the task database helper is closed.
                        case DownloadManager.STATUS_FAILED: {
                            isGoing = false;
                            isDowning = false;
                            dbHelper.close();
                            break;
                        }
                    }
                } else {
                    // the download is gone, e.g. cancelled from the notification
                    isGoing = false;
                    isDowning = false;
                }
                // Closed on each pass, because the next pass opens a new cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any exception ends polling, and isDowning is cleared so the state doesn't stay set.
            isDowning = false;
            e.printStackTrace();
        }
    }



    /**
     * Releases what onCreateView and startService set up: the service binding if appService is
     * set, and the receiver while ReceiverTag is true. It then clears the tag and closes dbHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver.isOrderedBroadcast()) {
            getActivity().unregisterReceiver(receiver);
        }
        if (appService != null) {
            getActivity().unbindService(conn);
        }
        if (ReceiverTag) {
            getActivity().unregisterReceiver(receiver);
        }
        ReceiverTag = false;
        dbHelper.close();
    }

    /**
     * Handles the end-of-trial broadcast by unbinding the trial service. Clearing appService keeps
     * onDestroy from unbinding a second time.
     */
    public class EndBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (appService != null) {
                getActivity().unbindService(conn);
                appService = null;
            }
        }
    }

    /**
     * Resumes the trial after a settings screen. For the overlay request on API 23 and up it
     * starts only if overlay drawing is now allowed. For the usage request it starts only once
     * SystemTool reports access.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_OVER) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!android.provider.Settings.canDrawOverlays(getActivity())) {
                    Toast.makeText(getActivity(), "未获取到悬浮窗权限", Toast.LENGTH_SHORT).show();
                } else {
                    startService();
                }
            }
        }
        // back from the usage-access settings: the trial goes on once access is given
        if (requestCode == REQUESTCODE_USAGE && SystemTool.getUsageStatsList(getActivity())) {
            startService();
        }
    }
    /**
     * Copies eleven display and download fields into the SDK's StyleAdEntity, which AdManager,
     * ReportListenerManage and DownLoadRunnable take. Fields that inData never set come through as
     * the list entity holds them.
     */
    public  StyleAdEntity toMyAdEntity(StyleAdEntityList myAdEntity) {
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

    /**
     * Records a game whose trials are done. It inserts its non-empty package, icon and title into
     * GameSuccess.db and deletes its rows from TaskLists. A null argument throws on isEmpty, which
     * the tap handler catches. mData and the list on screen are not rebuilt here.
     */
    public void FragmentGameListData(String PkgName,String Icon,String Title){
        mDbSuccess = new GameDatabaseHelper(getActivity(), "GameSuccess.db", null, 1);
        SQLiteDatabase mWritableDatabase=mDbSuccess.getWritableDatabase();
        SQLiteDatabase mWritableDatabase1=dbHelper.getWritableDatabase();
        SQLiteDatabase mTaskListSQL = dbHelper.getWritableDatabase();
        Cursor cursor= mTaskListSQL.query("TaskLists", null, null, null, null, null, null);
            // The tap handler calls this only when mNumber is above 3, so from there the insert
            // always runs.
            if (mNumber > 3) {
                SQLiteDatabase mGameDatabase = mDbSuccess.getWritableDatabase();
                ContentValues mGamevalues = new ContentValues();
                if (!PkgName.isEmpty()) {
                    mGamevalues.put("mPkgName", PkgName);
                }
                if (!Icon.isEmpty()) {
                    mGamevalues.put("mIconUrl", Icon);
                }
                if (!Title.isEmpty()) {
                    mGamevalues.put("mSubTitle", Title);
                }
                mGameDatabase.insert("GameSuccess", null, mGamevalues);
                if (cursor.getCount()>0) {
                    // Removes every TaskLists row with this package, not just the tapped one.
                    String sql = "delete from TaskLists where mPkgName=?";
                    mTaskListSQL.execSQL(sql, new Object[]{PkgName});
                }
                cursor.close();
            }
            mDbSuccess.close();
        }
    }
