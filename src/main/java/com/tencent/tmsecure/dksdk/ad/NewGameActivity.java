/*
 * Lists trial-play game ads passed in the launching Intent, hides games whose stored trial count
 * is exactly 3, and on a tap opens a dialog that either launches the installed game or downloads
 * and installs its APK. receiveMessage fills the fields from the extras before init builds the
 * list, and showTipDialog sets mPkgName, downloadUrl and tmpposition, which beginDown,
 * DownLoadRunnable, listenerInstall and startService read later. A worker thread polls
 * DownloadManager and posts progress (102), finish (103) and install (104) messages to
 * mUpdateUIHandler, which updates the dialog's views on the main thread. Each game's trials are
 * kept as a SharedPreferences string "<date>num=<count>" keyed by package, which GameTimeListener
 * callbacks raise and save.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.listener.TrialPlayListenerManage;
import com.tencent.tmsecure.dksdk.util.CustomDialog;
import com.tencent.tmsecure.dksdk.util.DataUtils;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;
import com.tencent.tmsecure.dksdk.util.MyAppService;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.ServiceReceiverListener;
import com.tencent.tmsecure.dksdk.util.SharedPreferences;
import com.tencent.tmsecure.dksdk.util.SystemTool;
import com.tencent.tmsecure.dksdk.util.ToolUtil;
import com.tmsdk.module.ad.StyleAdEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NewGameActivity extends Activity {
    private static final String TAG = "NewGameActivity -->";
    private static final int REQUESTCODE_OVER = 1234;
    /**
     * Request code for the usage-access settings screen; onActivityResult matches it to retry
     * startService.
     */
    private static final int REQUESTCODE_USAGE = 1232;
    /**
     * Empty instance made in onCreate; it rides along as the obj of every handler message and is
     * handed to DownLoadRunnable.
     */
    private StyleAdEntityList mStyleAdEntityList;
    /**
     * Entries from the "list" extra; init removes some of them, and the adapter and dialog
     * callbacks index into this same list by position.
     */
    private ArrayList<StyleAdEntityList> styleAdEntityList;
    private NewGameListAdapter newGameListAdapter;
    private boolean isConnected;
    private ListView mNewGame_listView;
    /**
     * Time of the last accepted download start; taps within 2000 ms of it only show a toast.
     */
    private long mExitTime;
    /**
     * Trial length in seconds from the "time" extra; it goes to MyAppService through the Intent
     * and conn, and into the dialog's third step text.
     */
    private int time;
    /**
     * Trial count of the game last tapped, loaded from its stored record (or 0), raised in the
     * GameTimeListener callback and saved back.
     */
    private int mDisplayNum;
    private MyAppService appService;
    private SetInfo setInfo;
    private String coinNum;
    private String coinName;
    private TextView mCoinNum;
    private TextView mTxDownload;
    private RelativeLayout btn_new_game_down;
    private ProgressBar progressBar;
    private BroadcastReceiver installBroadcastReceiver;
    /**
     * Package of the game in the current dialog; startService, the install receiver and handler
     * message 104 all read it.
     */
    private String mPkgName;
    /**
     * Set true on the download thread at enqueue and false on failure, success, a vanished
     * download or an exception; while true, taps show a toast instead of starting a second
     * download.
     */
    private boolean isDowning = false;
    /**
     * Position of the last opened dialog, used as the index in every ReportListenerManage call.
     */
    private int tmpposition;
    private ImageView mImgDownload;
    private TextView mMsgTxDownload;
    /**
     * URL of the game in the dialog; its MD5 plus ".apk" names the file, so one URL always maps to
     * one path under Download.
     */
    private String downloadUrl;

    private String mSpTime;
    private String mSpPkg;
    /*
    服务连接
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes a local binder from MyAppService; once bound, the service receives
            // the trial length and the package being tried.
            appService = ((MyAppService.MyAppBinder) service).getService();
            isConnected = true;
            appService.showMyInfo(time,mPkgName);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // receiveMessage must run before init, because init reads styleAdEntityList, time, coinNum
        // and coinName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        mStyleAdEntityList = new StyleAdEntityList();
        receiveMessage();
        init();
    }

    private void init() {
        mNewGame_listView = findViewById(R.id.newgame_lv);
        // The guard tests the list's text form; an empty ArrayList prints as "[]", so an empty
        // list still passes and yields an empty adapter.
        if (!TextUtils.isEmpty(styleAdEntityList.toString())) {
            // The formatted time only appears in the removal log line.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mDate = new Date(System.currentTimeMillis());
            String mTime = mSimpleDateFormat.format(mDate);
            for (int i = 0; i < styleAdEntityList.size(); i++) {
                // Reports a show for each index visited; after a removal the same index is visited
                // again.
                ReportListenerManage.getInstance().onShow(i);
                String PkgName = styleAdEntityList.get(i).getmPkgName();
                // The stored value has the form "<date>num=<count>", as the GameTimeListener
                // callbacks write it.
                String string = SharedPreferences.getInstance(getApplicationContext()).getString(PkgName);
                if (!TextUtils.isEmpty(string)) {
                    if (string.length() > 0) {
                        // Parsing takes the text from "num=" and drops those four characters, e.g.
                        // "<date>num=3" gives "num=3", then "3", then 3.
                        int index = string.indexOf("num=");
                        String mStringNumber = string.substring(index);
                        int mNumber = Integer.valueOf(mStringNumber.substring(4));
                        // Only a count of exactly 3 removes the game; counts of 2 or 4 keep it
                        // listed.
                        if (mNumber == 3) {
                            Log.e(TAG, "消除" + PkgName + "--时间" + mTime + " --mNumber" + mNumber);
                            // Removal goes through the iterator so the list can change during the
                            // walk, and it drops every entry with this package, not only index i.
                            Iterator<StyleAdEntityList> iter = styleAdEntityList.iterator();
                            while (iter.hasNext()) {
                                StyleAdEntityList entity = iter.next();
                                if (PkgName.equals(entity.getmPkgName())) {
                                    iter.remove();
                                }
                            }
                            // Stepping back makes the loop look again at the slot the next entry
                            // shifted into, e.g. with [A,B,C] and A removed, i goes from 0 to -1
                            // and back to 0, so B is checked.
                            i--;
                        }
                    }
                }
            }
            // The adapter gets the filtered list, so its positions match the indices showTipDialog
            // uses.
            newGameListAdapter = new NewGameListAdapter(this, time, R.layout.list_new_game_layout, styleAdEntityList, coinNum, coinName);
            DownloadListenerManage.getInstance().onShow("app", "APP");
            mNewGame_listView.setAdapter(newGameListAdapter);
            newGameListAdapter.setOnItemOnClickListenter(new NewGameListAdapter.OnItemOnClickListenter() {
                @Override
                public void OnClickListenters(int position) {
                    showTipDialog(NewGameActivity.this, position, styleAdEntityList);
                }
            });
            ImageView back = findViewById(R.id.ac_iv_press_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // When the listener reports true and the foreground app is not one of the two excluded
            // packages, MyAppService is unbound and isConnected cleared; getForegroundApp needs
            // Lollipop or later.
            ServiceReceiverListener.getInstance().setListener(new ServiceReceiverListener.SerVicesListener() {
                @Override
                public void listener(boolean isopen) {
                    if (isopen) {
                        String forAppPackageName = getForegroundApp(NewGameActivity.this);
                        // While either of these packages is in front, the binding is kept.
                        if ("com.tencent.mobileqq".equals(forAppPackageName) || "com.tencent.mm".equals(forAppPackageName)) {
                            return;
                        }
                        if (isConnected && null != conn) {
                            unbindService(conn);
                            isConnected = false;
                        }
                    }
                }
            });
        }
    }

    /*
    接收传过来的参数
    */
    private void receiveMessage() {
        // Any exception, such as a wrong extra type or a missing "time" being unboxed, is printed
        // and swallowed, leaving the fields not yet assigned at their defaults.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle infod = intent.getExtras();
                if (infod != null) {
                    // The value is cast to Integer and unboxed into an int, so a missing "time"
                    // throws and the four assignments after it are skipped.
                    time = (Integer) infod.getSerializable("time");
                    setInfo = (SetInfo) infod.getSerializable("setInfo");
                    coinNum = (String) infod.getSerializable("coinNum");
                    // coinName is read with getString, unlike the other extras.
                    coinName = infod.getString("coinName");
                    styleAdEntityList = (ArrayList<StyleAdEntityList>) infod.getSerializable("list");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示弹出的信息框
     */
    public void showTipDialog(final Context mContext, final int position, final List<StyleAdEntityList> list) {
        // A new dialog and new view lookups are made on each tap; the member view fields and the
        // handler then point at the newest dialog's views.
        final CustomDialog dialog = new CustomDialog(mContext, false);
        View view = View.inflate(mContext, R.layout.dialog_new_game_layout, null);
        // Kept for the reports made later from the click, download and install paths.
        tmpposition = position;
        mCoinNum = view.findViewById(R.id.new_game_gold);
        mImgDownload = view.findViewById(R.id.down_icon_img);
        mMsgTxDownload = view.findViewById(R.id.down_msg_tx);
        mTxDownload = view.findViewById(R.id.tx_down);
        btn_new_game_down = view.findViewById(R.id.btn_new_game_down);
        progressBar = view.findViewById(R.id.progress_bar);

        // Built on the main looper so the download thread and install receiver can update views;
        // they look up mUpdateUIHandler when sending, so messages reach the latest dialog's
        // handler.
        mUpdateUIHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // 下载
                if (msg.what == 102) {
                    // Message 102 carries the percent in arg1 and swaps the action button for the
                    // progress bar and text.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(msg.arg1);
                    btn_new_game_down.setVisibility(View.GONE);
                    mTxDownload.setVisibility(View.VISIBLE);
                } // 下载完成
                else if (msg.what == 103) {
                    // Message 103 hides the progress views and shows the button again.
                    progressBar.setVisibility(View.GONE);
                    mTxDownload.setVisibility(View.GONE);
                    btn_new_game_down.setVisibility(View.VISIBLE);
                } else if (msg.what == 104) {
                    // 检测安装，将按钮显示为打开
                    boolean isInstall = ToolUtil.isPkgInstalled(mContext, mPkgName);
                    Log.e(TAG, "coinNum  mPkgName -->" + mPkgName);
                    Log.e(TAG, "coinNum  isInstall -->" + isInstall);
                    // Message 104, sent by the install receiver, rechecks mPkgName and switches
                    // the label between trying and downloading by the same rule used when the
                    // dialog opens.
                    if (isInstall) {
                        mImgDownload.setVisibility(View.GONE);
                        mMsgTxDownload.setText("  点击试玩");

                    } else {
                        mImgDownload.setVisibility(View.VISIBLE);
                        mMsgTxDownload.setText("下载领取奖励");
                    }
                }
            }
        };

        Log.e(TAG, "coinNum  -->" + coinNum);
        // "0" hides the reward label; otherwise e.g. coinNum "50" with coinName "X" shows "+50X".
        if (coinNum.equals("0")) {
            mCoinNum.setVisibility(View.INVISIBLE);
        } else {
            mCoinNum.setVisibility(View.VISIBLE);
            mCoinNum.setText("+" + coinNum + coinName);
        }

        // Stored in fields because beginDown, the download thread and startService take the URL
        // and package from there, not from the list.
        downloadUrl = list.get(position).getmDownloadUrl();
        mPkgName = list.get(position).getmPkgName();
        boolean isInstall = ToolUtil.isPkgInstalled(mContext, mPkgName);
        if (isInstall) {
            mImgDownload.setVisibility(View.GONE);
            mMsgTxDownload.setText("  点击试玩");
        } else {
            mImgDownload.setVisibility(View.VISIBLE);
            mMsgTxDownload.setText("下载领取奖励");
        }

        btn_new_game_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the field; it is re-read from styleAdEntityList at click
                // time, while the field keeps the value set when the dialog opened.
                String mPkgName = styleAdEntityList.get(position).getmPkgName();
                String string = SharedPreferences.getInstance(mContext).getString(mPkgName);
                // With no stored record for the package, the else branch runs: a first trial
                // counted from 0.
                if (!TextUtils.isEmpty(mPkgName) && !TextUtils.isEmpty(string)) {
                    // Keeps the date part before "num=", e.g. "<date>num=2" gives "<date>", which
                    // IsYesterday then checks.
                    String nowString = string.substring(0, string.indexOf("num="));
                    try {
                        Log.e(TAG, "nowString -->" + nowString);
                        Log.e(TAG, "IsYesterday -->" + DataUtils.IsYesterday(nowString));
                        // The converted entity is only used by the reports in the branch that
                        // refuses a new trial.
                        StyleAdEntity styleAdEntity = toMyAdEntity(styleAdEntityList.get(position));
                        // When IsYesterday accepts the stored date, a new trial starts and the
                        // stored count carries on; otherwise the tap only shows a toast and
                        // reports.
                        if (DataUtils.IsYesterday(nowString)) {
                            mDisplayNum = Integer.valueOf(string.substring(string.indexOf("num=") + 4)); // trials so far, from an earlier day
                            boolean isInstall = ToolUtil.isPkgInstalled(mContext, mPkgName);
                            if (isInstall) {
                                // An installed game goes to startService, which may first send the
                                // user to the usage-access settings.
                                startService();
                            }
                            // 直接下载
                            else if (System.currentTimeMillis() - mExitTime > 2000) {
                                // Reached only when more than 2000 ms have passed since the last
                                // accepted start, e.g. taps at 0 and 1500 ms: the second one just
                                // shows the toast.
                                if (!isDowning) {
                                    mExitTime = System.currentTimeMillis();
                                    // From Android M the runtime permissions are checked first,
                                    // and the download starts directly or from
                                    // onRequestPermissionsResult; below M it starts at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        checkAndRequestPermission();
                                    } else {
                                        beginDown();
                                    }
                                } else {
                                    Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
                            }

                            // Each tap registers a callback that captures this position; each call
                            // raises the count and saves it with the current date, e.g. a stored
                            // count of 1 becomes "<now>num=2".
                            GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
                                @Override
                                public void listener(int time) {
                                    Log.i(TAG, "回调time -->" + time);
                                    try {
                                        String pkg = styleAdEntityList.get(position).getmPkgName();
                                        mDisplayNum++;
                                        // The new count is passed on before it is saved.
                                        TrialPlayListenerManage.getInstance().onAwakened(mDisplayNum);
                                        SharedPreferences.getInstance(mContext).saveString(pkg, "" + DataUtils.getDateToString(System.currentTimeMillis()) + "num=" + mDisplayNum);
                                        Log.e(TAG, "mDisplayNum -->" + mDisplayNum + "--  pkg" + pkg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // Same-day branch: the count is parsed just as init does.
                            String mStringNumber = string.substring(string.indexOf("num="));
                            int mNumber = Integer.valueOf(mStringNumber.substring(4));
                            Log.e(TAG, "mStringNumber -->" + mStringNumber);
                            // Count below 4 gives the first toast, 4 to 7 the second, above 7 the
                            // third; e.g. 5 falls into the middle case, and every case reports
                            // onAwakened with the tapped entry.
                            if (mNumber < 4) {
                                Toast.makeText(mContext, "今日已试玩，请明日继续", Toast.LENGTH_SHORT).show();
                                ReportListenerManage.getInstance().onAwakened(styleAdEntity, tmpposition);
                            } else if (mNumber <= 7) {
                                Toast.makeText(mContext, "已试玩3次", Toast.LENGTH_SHORT).show();
                                ReportListenerManage.getInstance().onAwakened(styleAdEntity, tmpposition);
                            } else if (mNumber > 7) {
                                Toast.makeText(mContext, "已试玩7次", Toast.LENGTH_SHORT).show();
                                ReportListenerManage.getInstance().onAwakened(styleAdEntity, tmpposition);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    mDisplayNum = 0; // the count is per game
                    // Same install, debounce and download steps as the earlier-day branch, so the
                    // first callback here saves "num=1".
                    boolean isInstall = ToolUtil.isPkgInstalled(mContext, mPkgName);
                    if (isInstall) {
                        startService();
                    }
                    // 直接下载
                    else if (System.currentTimeMillis() - mExitTime > 2000) {
                        if (!isDowning) {
                            mExitTime = System.currentTimeMillis();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkAndRequestPermission();
                            } else {
                                beginDown();
                            }
                        } else {
                            Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
                    }

                    GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
                        @Override
                        public void listener(int time) {
                            Log.i(TAG, "回调time -->" + time);
                            try {
                                String pkg = styleAdEntityList.get(position).getmPkgName();
                                mDisplayNum++;
                                TrialPlayListenerManage.getInstance().onAwakened(mDisplayNum);
                                SharedPreferences.getInstance(mContext).saveString(pkg, "" + DataUtils.getDateToString(System.currentTimeMillis()) + "num=" + mDisplayNum);
                                Log.e(TAG, "mDisplayNum -->" + mDisplayNum + "--  pkg" + pkg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        TextView tv_title = view.findViewById(R.id.new_game_title);
        // Title, the two step lines with the subtitle, and the third step with the trial seconds
        // all come from the tapped entry and the time extra.
        tv_title.setText(list.get(position).getmMainTitle());

        TextView mLt_msg_new_game_one = view.findViewById(R.id.lt_msg_new_game_one);
        mLt_msg_new_game_one.setText(Html.fromHtml("<font color='#FF5657'>1.</font>下载并安装【" + list.get(position).getmSubTitle() + "】"));
        TextView lt_msg_new_game_two = view.findViewById(R.id.lt_msg_new_game_two);
        lt_msg_new_game_two.setText(Html.fromHtml("<font color='#FF5657'>2.</font>打开【" + list.get(position).getmSubTitle() + "】,注册登录"));
        TextView lt_msg_new_game_three = view.findViewById(R.id.lt_msg_new_game_three);
        lt_msg_new_game_three.setText(Html.fromHtml("<font color='#FF5657'>3.</font>试玩体验" + time + "秒,即可得到奖励"));

        ImageView item_new_game_icon = view.findViewById(R.id.item_new_game_icon);
        GlideLoadUtils.getInstance().glideLoad(this, list.get(position).getmIconUrl(), item_new_game_icon);

        ImageView shutIcon = view.findViewById(R.id.dk_dislike_icon);
        shutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Returning false leaves every key event to the dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // Only the close icon dismisses the dialog from inside its own views.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 启动服务
     */
    private void startService() {
        // 打开“使用情况权限”
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SystemTool.getUsageStatsList(NewGameActivity.this) && SystemTool.isNoOption(NewGameActivity.this)) {
            // Shown when, on Lollipop or later, the SystemTool checks report that usage access is
            // missing; the settings screen opens with REQUESTCODE_USAGE, and startService runs
            // again from onActivityResult.
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
            ToolUtil.toastView(NewGameActivity.this, R.drawable.money, "请授权" + ToolUtil.getAppName(NewGameActivity.this) + "权限，以便获得奖励");
            Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, REQUESTCODE_USAGE);
            return;
        }
        // The service is bound with BIND_AUTO_CREATE and the trial length, and conn then hands
        // over time and mPkgName; the game is launched right after through its launcher Intent.
        Intent intent = new Intent(this, MyAppService.class);
        intent.putExtra("time", time);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        Intent intent2 = getPackageManager().getLaunchIntentForPackage(mPkgName);
        startActivity(intent2);
    }

    /**
     * M以上权限检测
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects the storage-write and phone-state permissions not yet granted; with none
        // missing the download starts now, otherwise the request uses code 1024, which
        // onRequestPermissionsResult matches.
        List<String> lackedPermission = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (lackedPermission.size() == 0) {
            beginDown();
        } else {
            String requestPermissions[] = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the usage-access settings: the trial goes on once access is given
        if (requestCode == REQUESTCODE_USAGE && SystemTool.getUsageStatsList(this)) {
            startService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the download that waited for the permissions starts once they are granted
        if (requestCode == 1024 && ToolUtil.isAllGranted(grantResults)) {
            beginDown();
        }
    }

    /**
     * 开始下载
     */
    public void beginDown() {
        // The file name is the MD5 of the URL plus ".apk", e.g. a URL hashing to h gives "h.apk"
        // under the external Download directory, the same place CreateRequest saves to.
        String apkName = ToolUtil.getMD5(downloadUrl) + ".apk";
        Log.e(TAG, "downloadUrl-->" + downloadUrl);
        Log.e(TAG, "apkName-->" + apkName);
        String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
        Log.e(TAG, "ApkInstallPath-->" + ApkInstallPath);
        // A file already at that path is installed directly and no click or download is reported.
        if (ToolUtil.fileIsExists(ApkInstallPath)) {
            //如果文件存在就安装apk
            DownloadUtils.installApk(Uri.parse(ApkInstallPath), this);
            //监听安装
            listenerInstall(mStyleAdEntityList);
        } else {
            // Polling blocks until the download ends, so enqueueing and polling run on a new
            // thread; the click is reported to both listener managers.
            if (ToolUtil.checkDownloadManagerEnable(NewGameActivity.this)) {
                //线程中开启下载
                new Thread(new DownLoadRunnable(this, mStyleAdEntityList)).start();
                Toast.makeText(this, "已加入下载队列", Toast.LENGTH_SHORT).show();
                // 广告点击
                DownloadListenerManage.getInstance().onAdClick(mPkgName, "plaque");
                Log.e(TAG, "onAdClick-->" + mPkgName);
                ReportListenerManage.getInstance().onAdClick(tmpposition);
            } else {

                Toast.makeText(this, "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                //如果禁用了它，就进入设置页面进行强制打开
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens the app-details screen of the system downloads provider so the user can
                // enable it; no download starts, so the user must tap again afterwards.
                Uri data = Uri.fromParts("package", "com.android.providers.downloads", null);
                intent.setData(data);
                startActivity(intent);
            }
        }

    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Every Throwable is swallowed, so unregistering null or a receiver already removed, as
        // listenerInstall and onDestroy can, does not crash.
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver,
                                   IntentFilter filter) {
        // Returns null instead of throwing when registration fails; listenerInstall ignores the
        // return value.
        try {
            return super.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 监听安装
     */
    private void listenerInstall(final StyleAdEntityList mStyleAdEntity) {

        // Package added and replaced broadcasts carry "package:<name>" data, which needs the
        // "package" scheme to match.
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addDataScheme("package");
        // one install listened for at a time
        unregisterReceiver(installBroadcastReceiver);
        installBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other packages are ignored and the receiver stays registered.
                if (!mPkgName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                // The first match unregisters the receiver, refreshes the dialog label through
                // message 104 and reports the install.
                unregisterReceiver(installBroadcastReceiver);
                android.os.Message msg = mUpdateUIHandler.obtainMessage(104, 0, 0, mStyleAdEntityList);
                mUpdateUIHandler.sendMessage(msg);
                // 应用安装
                DownloadListenerManage.getInstance().onInstalled(mPkgName, "plaque");
                Log.e(TAG, "onInstalled-->" + mPkgName);
                ReportListenerManage.getInstance().onInstalled(tmpposition);
            }
        };

        registerReceiver(installBroadcastReceiver, installFilter);
    }

    /**
     * Null until the first dialog opens; the download thread and install receiver send to it, and
     * both are only reached through a dialog.
     */
    Handler mUpdateUIHandler = null;

    /**
     * Runs enqueue and polling on a worker thread, reading downloadUrl, mPkgName, tmpposition and
     * mUpdateUIHandler from the activity when it runs.
     */
    public class DownLoadRunnable implements Runnable {

        private Context mContext;
        private StyleAdEntityList mAdEntity;

        public DownLoadRunnable(Context context, StyleAdEntityList _mAdEntity) {
            mContext = context;
            mAdEntity = _mAdEntity;
        }

        @Override
        public void run() {
            startDownload();
        }

        private long startDownload() {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // Set before enqueue so taps made during the download hit the isDowning guard.
            isDowning = true;
            ReportListenerManage.getInstance().onDown(tmpposition);
            // The request id ties the polling query to this one download.
            long requestId = downloadManager.enqueue(CreateRequest(downloadUrl));
            queryDownloadProgress(requestId, downloadManager);
            return requestId;
        }

        private void queryDownloadProgress(long requestId, DownloadManager downloadManager) {
            final DownloadManager.Query query = new DownloadManager.Query();
            boolean isGoing = true;
            query.setFilterById(new long[]{requestId});
            try {
                // Queries back to back with no pause; pending and paused states match no case, so
                // the loop keeps going until failure, success, a missing row or an exception.
                while (isGoing) {
                    Cursor c = downloadManager.query(query);
                    if (c != null && c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_RUNNING:
                                int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int currentSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                // Percent from bytes, e.g. 3,000,000 of 12,000,000 gives 0.25 ×
                                // 100 = 25, sent as arg1.
                                int progress = (int) ((float) currentSize / totalSize * 100);
                                android.os.Message msg = mUpdateUIHandler.obtainMessage(102, progress, 0, mStyleAdEntityList);
                                mUpdateUIHandler.sendMessage(msg);
                                break;
                            case DownloadManager.STATUS_FAILED:
                                // Failure ends polling without a message, so the dialog keeps its
                                // last progress view.
                                isGoing = false;
                                isDowning = false;
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isGoing = false;
                                isDowning = false;
                                // The path is rebuilt from the URL the same way beginDown builds
                                // it.
                                String apkName = ToolUtil.getMD5(downloadUrl) + ".apk";
                                String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;
                                // 下载完成
                                DownloadListenerManage.getInstance().onDownloadFinished(mPkgName, "plaque");
                                Log.e(TAG, "onDownloadFinished" + mPkgName);
                                ReportListenerManage.getInstance().onDownloadFinished(tmpposition, ApkInstallPath);
                                //如果下载完成，就直接安装
                                DownloadUtils.installApk(Uri.parse(ApkInstallPath), mContext);
                                //监听安装
                                listenerInstall(mStyleAdEntityList);
                                // Message 103 restores the button after installation has been
                                // started and the install receiver registered from this thread.
                                android.os.Message msg1 = mUpdateUIHandler.obtainMessage(103, 0, 0, mStyleAdEntityList);
                                mUpdateUIHandler.sendMessage(msg1);
                                break;
                        }
                    } else {
                        // the download is gone, e.g. cancelled from the notification
                        isGoing = false;
                        isDowning = false;
                    }
                    // The cursor is closed on each pass, since a new query opens a new one.
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception ex) {
                // Any error ends polling and clears isDowning so a later tap can try again.
                isDowning = false;
                ex.printStackTrace();
            }
        }

        /**
         * Allows mobile and Wi-Fi and saves into the public Downloads directory under the MD5
         * name, matching the path beginDown checks.
         */
        private DownloadManager.Request CreateRequest(String url) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            String apkName = ToolUtil.getMD5(downloadUrl) + ".apk";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            return request;
        }

    }

    @Override
    protected void onDestroy() {
        // Unbinds only while still connected, then drops the install receiver; the unregister
        // wrapper absorbs a null or already-removed receiver.
        if (isConnected && null != conn) {
            Log.e(TAG, "onDestroy -->" + isConnected);
            unbindService(conn);
            isConnected = false;
        }
        unregisterReceiver(installBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 把StyleAdEntityList转为com.tmsdk.module.ad StyleAdEntity
     *
     * @param myAdEntity
     * @return
     */
    public StyleAdEntity toMyAdEntity(StyleAdEntityList myAdEntity) {
        // Copies eleven fields into a new SDK entity, so the source entry is not touched.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private String getForegroundApp(Context context) {
        // Events are read from time 0 to now; the queryUsageStats result is not used.
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long ts = System.currentTimeMillis();
        usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
        UsageEvents usageEvents = usageStatsManager.queryEvents(0, ts);
        if (usageEvents == null) {
            return null;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents.Event lastEvent = null;
        // Keeps the event with the latest timestamp among those with both package and class names;
        // with strict less-than, the first of equal timestamps wins.
        while (usageEvents.getNextEvent(event)) {
            if (event.getPackageName() == null || event.getClassName() == null) {
                continue;
            }
            if (lastEvent == null || lastEvent.getTimeStamp() < event.getTimeStamp()) {
                lastEvent = event;
                // getNextEvent fills the object it is given, so a fresh Event is needed once one
                // is kept, or the next read would overwrite lastEvent.
                event = new UsageEvents.Event();
            }
        }
        // Null when no event had both names set.
        if (lastEvent == null) {
            return null;
        }
        return lastEvent.getPackageName();
    }

}
