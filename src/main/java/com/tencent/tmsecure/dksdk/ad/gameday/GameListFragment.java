/*
 * Shows the daily try-and-play game list and runs the flow behind one tap: reward dialog, APK
 * download or app launch, timed trial and reward bookkeeping. Launch extras fill the game list,
 * which is filtered against installed packages before it reaches the adapter. A tap opens a dialog
 * that sets the shared mDownloadUrl and mPkgName fields. The download worker, the install receiver
 * and the timer service connection all read those fields later. Progress and install changes reach
 * the dialog only as messages 102, 103 and 104 on mUpdateUIHandler. Each finished trial is saved
 * in SharedPreferences under the package name as "<date>num=<count>".
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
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
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tencent.tmsecure.dksdk.util.BootReceiver;
import com.tencent.tmsecure.dksdk.util.BootReceiverListener;
import com.tencent.tmsecure.dksdk.util.CustomDialog;
import com.tencent.tmsecure.dksdk.util.DataUtils;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tencent.tmsecure.dksdk.util.DownloadUtils;
import com.tencent.tmsecure.dksdk.util.GameDayDataListener;
import com.tencent.tmsecure.dksdk.util.GameTimeListener;
import com.tencent.tmsecure.dksdk.util.GlideLoadUtils;
import com.tencent.tmsecure.dksdk.util.MyAppService;
import com.tencent.tmsecure.dksdk.util.ReportListenerManage;
import com.tencent.tmsecure.dksdk.util.SharedPreferences;
import com.tencent.tmsecure.dksdk.util.SystemTool;
import com.tencent.tmsecure.dksdk.util.ToolUtil;
import com.tmsdk.module.ad.StyleAdEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 每日一游
 */
public class GameListFragment extends Fragment {
    private final String TAG = "GameListFragment";
    /**
     * Set true by the download worker when it enqueues. Cleared on success, failure, a vanished
     * download or an exception. Together with mExitTime it blocks a second download while one is
     * running.
     */
    private boolean isDowning = false;//是否在下载
    private ListView mListView;
    private GameListtFragmentAdp mGameListtFragmentAdp;
    private SetInfo setInfo;
    private String coinNum;
    private String coinName;
    /**
     * Trial length taken from the launch extras. The dialog shows it as seconds, and it is handed
     * to the timer service both as an intent extra and through showMyInfo.
     */
    private int time;
    /**
     * Game list from the launch extras. inData removes entries from it in place, and click
     * positions from the adapter index this same filtered list.
     */
    private ArrayList<StyleAdEntityList> styleAdEntityList;
    private TextView mCoinNum;
    private ImageView mImgDownload;
    private TextView mMsgTxDownload;
    private TextView mTxDownload;
    private RelativeLayout btn_new_game_down;
    private ProgressBar progressBar;
    /**
     * Time of the last accepted download tap. Taps less than 2000 ms apart only show the
     * "downloading" toast.
     */
    private long mExitTime;
    private StyleAdEntityList mStyleAdEntityList;
    /**
     * Set by showTipDialog for the game in the open dialog. The download worker reads it when the
     * request is built and again when the download finishes.
     */
    private String mDownloadUrl;//下载地址
    private BroadcastReceiver installBroadcastReceiver;
    /**
     * Package of the game in the open dialog. The install receiver, the 104 handler branch,
     * startService and the service connection all read it, so it always refers to the last dialog
     * opened.
     */
    private String mPkgName;
    private static final int REQUESTCODE_USAGE = 1232;
    /**
     * True only between onServiceConnected and unbindTrial, so the timer service is unbound at
     * most once per bind.
     */
    private boolean isConnected;
    private BootReceiver bootReceiver;
    private static final int REQUESTCODE_OVER = 1234;
    private MyAppService appService;
    /**
     * Trial count for the tapped game. It is loaded from the stored record, or reset to 0 when
     * there is none, and incremented in the trial-time callback.
     */
    private int mDisplayNum;


    private TextView tv_title;
    private TextView mLt_msg_new_game_one;
    private TextView lt_msg_new_game_two;
    private TextView lt_msg_new_game_three;
    private ImageView item_new_game_icon;
    private ImageView shutIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamelist_layout, container, false);
        // Must run before inData, which reads styleAdEntityList, time, coinNum and coinName.
        receiveMessage();
        mStyleAdEntityList = new StyleAdEntityList();
        init(view);
        inData();

        return view;
    }

    /**
     * Copies the launch extras into fields. A cast failure or other exception is only printed,
     * which leaves the remaining fields at their defaults. Without extras, styleAdEntityList stays
     * null.
     */
    private void receiveMessage() {
        try {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Bundle infod = intent.getExtras();
                if (infod != null) {
                    // The stored value is cast to Integer and unboxed into the int field.
                    time = (Integer) infod.getSerializable("time");
                    setInfo = (SetInfo) infod.getSerializable("setInfo");
                    coinNum = (String) infod.getSerializable("coinNum");
                    coinName = infod.getString("coinName");
                    styleAdEntityList = (ArrayList<StyleAdEntityList>) infod.getSerializable("list");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the list view and starts recording package installs. The listener stores each
     * installed package so inData can later tell games installed through this list apart from ones
     * that were already on the device.
     */
    private void init(View view) {
        mListView = view.findViewById(R.id.li);
        //记录安装完成的包名
        BootReceiverListener.getInstance().setListener(new BootReceiverListener.BootListener() {
            @Override
            public void listener(String packageData) {
                if (!TextUtils.isEmpty(packageData)) {
                    Log.i("TAG", "安装完成" + packageData);
                    // The key is the package string plus "remove", and the stored value is the
                    // package string itself. inData looks these keys up with a "package:" prefix.
                    SharedPreferences.getInstance(getActivity()).saveString(packageData + "remove", packageData);
                }
            }
        });
        bootReceiver = new BootReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered on the application context rather than the activity, and unregistered in
        // onDestroy.
        getActivity().getApplication().registerReceiver(bootReceiver, filter);

    }

    /**
     * Filters the list and attaches the adapter. A game the user already had installed is hidden,
     * but a game installed through this list stays visible so its trial can continue.
     */
    private void inData() {
        //将要屏蔽的包名存入集合中取出
        List<String> mlist = new ArrayList<>();
        for (int i = 0; i < styleAdEntityList.size(); i++) {
            String pkgName = styleAdEntityList.get(i).getmPkgName();
            // For package com.a.b the key is "package:com.a.b" + "remove", matching what the
            // install listener saved.
            String pkg = "package:" + pkgName + "remove";
            String mPkgNameRemove = SharedPreferences.getInstance(getActivity()).getString(pkg);
            if (!TextUtils.isEmpty(mPkgNameRemove)) {
                // Drops the 8-character "package:" prefix, so the stored value is compared as a
                // bare package name.
                String substr = mPkgNameRemove.substring(8);
                mlist.add(substr);
            }
        }
        //判断集合中数据不为空走，判断多个包名
        if (!mlist.isEmpty()) {
            for (int i = 0; i < styleAdEntityList.size(); i++) {
                boolean installApp = ToolUtil.isPkgInstalled(getActivity(), styleAdEntityList.get(i).getmPkgName());
                if (installApp) {
                    boolean contains = mlist.contains(styleAdEntityList.get(i).getmPkgName());
                    if (contains) {
                        Log.i("TAG", "installApp集合" + styleAdEntityList.get(i).getmPkgName());
                    } else {
                        Log.i("TAG", "屏蔽》》》++" + styleAdEntityList.get(i));
                        // Stepping i back makes the next pass read the element that moved into
                        // slot i after the removal.
                        styleAdEntityList.remove(i);
                        i--;
                    }
                }
            }
        } else {
            //没有其他包名，只有一个安装过的包名
            Iterator<StyleAdEntityList> iterator = styleAdEntityList.iterator();
            while (iterator.hasNext()) {
                StyleAdEntityList next = iterator.next();
                boolean pkgInstalled = ToolUtil.isPkgInstalled(getActivity(), next.getmPkgName());
                if (pkgInstalled) {
                    iterator.remove();
                    Log.i("TAG", "直接屏蔽" + next.getmPkgName());
                }
            }
        }
        // With an empty list no adapter is built, and setAdapter below receives null, which shows
        // an empty list.
        if (!styleAdEntityList.isEmpty()) {
            mGameListtFragmentAdp = new GameListtFragmentAdp(getActivity(), R.layout.list_fg_gamelist_layout, styleAdEntityList, coinNum, coinName, time);
        } else {
            Log.i("GameListFragment", "inData: " + styleAdEntityList.size());
        }
        //上报展示
        ReportListenerManage.getInstance().onShow(0);
        DownloadListenerManage.getInstance().onShow("app", "APP");
        mListView.setAdapter(mGameListtFragmentAdp);
        if (mGameListtFragmentAdp != null) {
            mGameListtFragmentAdp.setOnItemOnClickListenter(new GameListtFragmentAdp.OnItemOnClickListenter() {
                @Override
                public void OnClickListenters(int position) {
                    //弹出弹框
                    showTipDialog(getActivity(), position, styleAdEntityList);
                }
            });
        }
    }

    /**
     * Builds and shows the dialog for one game. It points the shared fields and the progress views
     * at this dialog, so later handler messages update the most recently opened dialog.
     */
    private void showTipDialog(FragmentActivity activity, int position, ArrayList<StyleAdEntityList> lists) {
        View views = View.inflate(activity, R.layout.dialog_new_game_layout, null);

        mCoinNum = views.findViewById(R.id.new_game_gold);
        mImgDownload = views.findViewById(R.id.down_icon_img);
        mMsgTxDownload = views.findViewById(R.id.down_msg_tx);
        mTxDownload = views.findViewById(R.id.tx_down);
        btn_new_game_down = views.findViewById(R.id.btn_new_game_down);
        progressBar = views.findViewById(R.id.progress_bar);
        // These fields drive every later download, install and launch step, so opening another
        // dialog redirects them.
        mDownloadUrl = lists.get(position).getmDownloadUrl();
        mPkgName = lists.get(position).getmPkgName();

        CustomDialog dialog = new CustomDialog(getActivity(), false);
        //标题
        tv_title = views.findViewById(R.id.new_game_title);
        tv_title.setText(lists.get(position).getmMainTitle());
        //下载提示一
        mLt_msg_new_game_one = views.findViewById(R.id.lt_msg_new_game_one);
        mLt_msg_new_game_one.setText(Html.fromHtml("<font color='#FF5657'>1.</font>下载并安装【" + lists.get(position).getmSubTitle() + "】"));
        //下载提示二
        lt_msg_new_game_two = views.findViewById(R.id.lt_msg_new_game_two);
        lt_msg_new_game_two.setText(Html.fromHtml("<font color='#FF5657'>2.</font>打开【" + lists.get(position).getmSubTitle() + "】,注册登录"));
        //下载提示三
        lt_msg_new_game_three = views.findViewById(R.id.lt_msg_new_game_three);
        lt_msg_new_game_three.setText(Html.fromHtml("<font color='#FF5657'>3.</font>试玩体验" + time + "秒,即可得到奖励"));
        //logo
        item_new_game_icon = views.findViewById(R.id.item_new_game_icon);
        GlideLoadUtils.getInstance().glideLoad(getActivity(), lists.get(position).getmIconUrl(), item_new_game_icon);
        //关闭
        shutIcon = views.findViewById(R.id.dk_dislike_icon);
        shutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The handler runs on the main looper because the download worker thread posts to it and
        // only the UI thread may touch these views.
        mUpdateUIHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 102 carries the percentage in arg1. It shows the progress bar and hides the
                // button.
                if (msg.what == 102) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(msg.arg1);
                    btn_new_game_down.setVisibility(View.GONE);
                    mTxDownload.setVisibility(View.VISIBLE);
                } else if (msg.what == 103) {
                    progressBar.setVisibility(View.GONE);
                    mTxDownload.setVisibility(View.GONE);
                    btn_new_game_down.setVisibility(View.VISIBLE);
                } else if (msg.what == 104) {
                    boolean isInstall = ToolUtil.isPkgInstalled(activity, mPkgName);
                    Log.e(TAG, "coinNum  mPkgName -->" + mPkgName);
                    Log.e(TAG, "coinNum  isInstall -->" + isInstall);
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
        // A coin value of "0" hides the reward label but keeps its space in the layout, because
        // INVISIBLE is used instead of GONE.
        if (coinNum.equals("0")) {
            mCoinNum.setVisibility(View.INVISIBLE);

        } else {
            mCoinNum.setVisibility(View.VISIBLE);
            mCoinNum.setText("+" + coinNum + coinName);
        }
        // Sets the initial button text, the same way the 104 branch later refreshes it.
        boolean isInstall = ToolUtil.isPkgInstalled(activity, mPkgName);
        if (isInstall) {
            mImgDownload.setVisibility(View.GONE);
            mMsgTxDownload.setText("  点击试玩");
        } else {
            mImgDownload.setVisibility(View.VISIBLE);
            mMsgTxDownload.setText("下载领取奖励");
        }
        // Returning false leaves every key to the dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(views);
        dialog.show();
        // The click handler is attached after show. It reads btn_new_game_down, which was just set
        // for this dialog.
        inOnClick(position, lists, views);
    }

    /**
     * Decides between a first trial, a later trial and a limit message for the tapped game. The
     * decision rests on the stored "<date>num=<count>" record for that package.
     */
    private void inOnClick(int position, ArrayList<StyleAdEntityList> lists, View views) {
        //按钮点击
        btn_new_game_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先根据包名，取出存储的试玩信息
                String mPkgName = styleAdEntityList.get(position).getmPkgName();
                String string = SharedPreferences.getInstance(getActivity()).getString(mPkgName);
                if (!TextUtils.isEmpty(mPkgName) && !TextUtils.isEmpty(string)) {
                    //判断配置文件是不是昨天的数据如如果是就反正试玩一并且保存当前点击日期
                    int indexOfnum = string.indexOf("num=");
                    String nowString = string.substring(0, indexOfnum);
                    try {
                        StyleAdEntity styleAdEntity = toMyAdEntity(styleAdEntityList.get(position));
                        // When DataUtils reports the stored date as yesterday, the trial proceeds
                        // and counting continues from the stored number. A date it does not accept
                        // throws ParseException, and nothing else happens.
                        boolean yesterday = DataUtils.IsYesterday(nowString);
                        if (yesterday) {
                            mDisplayNum = Integer.valueOf(string.substring(string.indexOf("num=") + 4)); // trials so far, from an earlier day
                            //判断是不是已安装应用
                            boolean isInstall = ToolUtil.isPkgInstalled(getActivity(), mPkgName);
                            if (isInstall) {
                                startService();
                            } else {
                                // The same debounce as the first-trial branch: a tap is accepted
                                // only when more than 2000 ms have passed and no download is
                                // running.
                                if ((System.currentTimeMillis() - mExitTime) > 2000 && !isDowning) {
                                    mExitTime = System.currentTimeMillis();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        //动态权限申请
                                        checkAndRequestPermission();
                                    } else {
                                        //6.0以下开始下载
                                        beginDown();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "正在下载中...", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // This listener is registered on every tap, whether the game launches
                            // or a download begins. It fires when the timer service reports that
                            // the trial time has passed.
                            GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
                                @Override
                                public void listener(int time) {
                                    //试玩时间回调
                                    Log.i(TAG, "回调time -->" + time);
                                    try {
                                        String pkg = styleAdEntityList.get(position).getmPkgName();
                                        // The count is bumped first, so the record written next
                                        // and the reported value agree. For example, a stored
                                        // num=2 gives mDisplayNum 3, and "Dnum=3" is saved with
                                        // today's date.
                                        mDisplayNum++;
                                        TrialPlayListenerManage.getInstance().onAwakened(mDisplayNum);
                                        SharedPreferences.getInstance(getActivity()).saveString(pkg, "" + DataUtils.getDateToString(System.currentTimeMillis()) + "num=" + mDisplayNum);
                                        saveDayOne(styleAdEntityList.get(position));
                                        unbindTrial();
                                        Log.i(TAG, "mDisplayNum -->" + mDisplayNum + "--" + "  pkg" + pkg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else {
                            // Any date that is not yesterday lands here. The same index arithmetic
                            // reads the stored count.
                            String mStringNumber = string.substring(string.indexOf("num="));
                            int mNumber = Integer.valueOf(mStringNumber.substring(4));
                            Log.i(TAG, "mNumber -->" + mNumber);
                            // A count of 1 to 3 says today's trial is done. A count of 4 to 7
                            // shows the first limit message, and 8 or more shows the second. Each
                            // case reports the count with the converted ad entity.
                            if (mNumber < 4) {
                                Toast.makeText(getActivity(), "今日已试玩，请明日继续", Toast.LENGTH_SHORT).show();
                                ReportListenerManage.getInstance().onAwakened(styleAdEntity, mNumber);
                            } else if (mNumber <= 7) {
                                Toast.makeText(getActivity(), "已试玩3次", Toast.LENGTH_SHORT).show();
                                ReportListenerManage.getInstance().onAwakened(styleAdEntity, mNumber);
                            } else if (mNumber > 7) {
                                Toast.makeText(getActivity(), "已试玩7次", Toast.LENGTH_SHORT).show();
                                ReportListenerManage.getInstance().onAwakened(styleAdEntity, mNumber);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                } else {
                    //判断是不是已安装应用
                    mDisplayNum = 0; // the count is per game
                    boolean isInstall = ToolUtil.isPkgInstalled(getActivity(), mPkgName);
                    if (isInstall) {
                        startService();
                    } else {
                        if ((System.currentTimeMillis() - mExitTime) > 2000 && !isDowning) {
                            mExitTime = System.currentTimeMillis();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //动态权限申请
                                checkAndRequestPermission();
                            } else {
                                //6.0以下开始下载
                                beginDown();
                            }
                        } else {
                            Toast.makeText(getActivity(), "正在下载中...", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The same completion handling as the yesterday branch. After a first trial,
                    // mDisplayNum 0 becomes 1 and "num=1" is stored.
                    GameTimeListener.getInstance().setListener(new GameTimeListener.GameListener() {
                        @Override
                        public void listener(int time) {
                            //试玩时间回调
                            Log.i(TAG, "回调time -->" + time);
                            try {
                                String pkg = styleAdEntityList.get(position).getmPkgName();
                                mDisplayNum++;
                                TrialPlayListenerManage.getInstance().onAwakened(mDisplayNum);
                                SharedPreferences.getInstance(getActivity()).saveString(pkg, "" + DataUtils.getDateToString(System.currentTimeMillis()) + "num=" + mDisplayNum);
                                saveDayOne(styleAdEntityList.get(position));
                                unbindTrial();
                                Log.e(TAG, "mDisplayNum -->" + mDisplayNum + "--" + "  pkg" + pkg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * Collects the storage and phone-state permissions that are not yet granted. The download
     * starts here only when both are already held.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，直接开始下载
        if (lackedPermission.size() == 0) {
            beginDown();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The request is made on the activity with code 1024. When permissions are missing,
            // this method itself never calls beginDown.
            getActivity().requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Either installs an APK already on disk or queues a new download. The file name is derived
     * from mDownloadUrl, so the same URL always maps to the same file.
     */
    public void beginDown() {
        // The MD5 of the URL gives a stable name that CreateRequest reuses as the download
        // destination, which lets the exists check find an earlier download.
        String apkName = ToolUtil.getMD5(mDownloadUrl) + ".apk";

        Log.e(TAG, "downloadUrl-->" + mDownloadUrl);
        Log.e(TAG, "apkName-->" + apkName);

        String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;

        Log.e(TAG, "ApkInstallPath-->" + ApkInstallPath);

        // A file already on disk skips the network: installation starts right away and the install
        // receiver is armed.
        if (ToolUtil.fileIsExists(ApkInstallPath)) {
            DownloadUtils.installApk(Uri.parse(ApkInstallPath), getActivity());
            listenerInstall();
        } else {
            // When the system download manager is disabled, the user is sent to its app settings
            // page and no download starts.
            if (ToolUtil.checkDownloadManagerEnable(getActivity())) {
                new Thread(new DownLoadRunnable(getActivity(), mStyleAdEntityList)).start();
                Toast.makeText(getActivity(), "已加入下载队列", Toast.LENGTH_SHORT).show();
                DownloadListenerManage.getInstance().onAdClick(mPkgName, "plaque");
                Log.e(TAG, "onAdClick-->" + mPkgName);
                ReportListenerManage.getInstance().onAdClick(0);

            } else {
                Toast.makeText(getActivity(), "下载管理器被关闭，请打开", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a trial for an installed game. On Lollipop and later it first requires usage access,
     * which the timer service evidently needs to see the foreground app.
     */
    private void startService() {
        // The prompt goes out only when SystemTool finds no usage access and isNoOption holds.
        // Otherwise the service is bound directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !SystemTool.getUsageStatsList(getActivity()) && SystemTool.isNoOption(getActivity())) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
            ToolUtil.toastView(getActivity(), R.drawable.money, "请授权" + ToolUtil.getAppName(getActivity()) + "权限，以便获得奖励");
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // The result comes back in onActivityResult under REQUESTCODE_USAGE.
            startActivityForResult(intent, REQUESTCODE_USAGE);
        } else {
            //开启服务，开始试玩倒计时
            Intent serviceIntent = new Intent(getActivity(), MyAppService.class);
            serviceIntent.putExtra("time", time);
            // Bound through the application context so unbindTrial and onDestroy can unbind with
            // the same context. The time extra passes the trial length.
            getActivity().getApplication().bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);

            //启动应用
            Intent intent2 = getActivity().getPackageManager().getLaunchIntentForPackage(mPkgName);
            startActivity(intent2);
        }
    }

    /**
     * Resumes the trial only when usage access was actually granted. Otherwise the user must tap
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the usage-access settings: the trial goes on once access is given
        if (requestCode == REQUESTCODE_USAGE && SystemTool.getUsageStatsList(getActivity())) {
            startService();
        }
    }

    /**
     * Keeps a reference to the timer service. Once connected, it hands over the trial length and
     * the package to watch.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyAppService.MyAppBinder binder = (MyAppService.MyAppBinder) service;
            appService = binder.getService();
            isConnected = true;
            // Uses the current mPkgName and time, the values of the dialog that started the trial.
            appService.showMyInfo(time, mPkgName);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appService = null;
        }
    };

    /**
     * Worker for the background download. It enqueues the APK with the system download manager and
     * polls until the download ends, sending progress to mUpdateUIHandler.
     */
    public class DownLoadRunnable implements Runnable {

        private StyleAdEntityList mAdEntity;
        private Context mContext;

        public DownLoadRunnable(Context context, StyleAdEntityList _mAdEntity) {
            this.mContext = context;
            this.mAdEntity = _mAdEntity;
        }

        @Override
        public void run() {
            startDownload();
        }

        /**
         * Returns the download id, although run ignores it. It marks the download as running
         * before enqueuing, which blocks repeat taps at once.
         */
        private long startDownload() {
            DownloadManager mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            isDowning = true;
            ReportListenerManage.getInstance().onDown(0);
            long downloadId = mDownloadManager.enqueue(CreateRequest(mDownloadUrl));
            queryDownloadProgress(downloadId, mDownloadManager);
            return downloadId;
        }

        /**
         * Polls the download row in a loop on the worker thread. It leaves the loop on success,
         * failure, a missing row or any exception. Pending and paused states just poll again.
         */
        private void queryDownloadProgress(long downloadId, DownloadManager downloadManager) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            boolean isGoing = true;
            try {
                while (isGoing) {
                    Cursor cursor = downloadManager.query(query);
                    // The cursor must both exist and have a first row. An empty result counts as a
                    // finished download.
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:

                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int currentBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                // Integer percentage: 3,000,000 of 12,000,000 bytes gives 0.25 *
                                // 100 = 25.
                                int progress = (int) (((float) currentBytes / (float) totalBytes) * 100);
                                Message msg1 = mUpdateUIHandler.obtainMessage(102, progress, 0, mStyleAdEntityList);
                                mUpdateUIHandler.sendMessage(msg1);

                                break;
                            // On success the path is rebuilt from the same MD5 name that
                            // CreateRequest used, and installation is started from that path.
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isGoing = false;
                                isDowning = false;

                                String apkName = ToolUtil.getMD5(mDownloadUrl) + ".apk";

                                String ApkInstallPath = Environment.getExternalStorageDirectory() + "/Download/" + apkName;

                                DownloadListenerManage.getInstance().onDownloadFinished(mPkgName, "plaque");
                                Log.e(TAG, "onDownloadFinished" + mPkgName);
                                ReportListenerManage.getInstance().onDownloadFinished(0, ApkInstallPath);
                                // The install receiver is armed right after the installer is
                                // launched, so the package-added broadcast is caught.
                                DownloadUtils.installApk(Uri.parse(ApkInstallPath), mContext);
                                // 下载完成安装APK
                                listenerInstall();
                                // 103 restores the download button in the dialog.
                                Message msg = mUpdateUIHandler.obtainMessage(103, 0, 0, mStyleAdEntityList);
                                mUpdateUIHandler.sendMessage(msg);

                                break;
                            // A failure only clears the flags. The dialog keeps the progress state
                            // from the last 102 message.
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
                    // The cursor is closed on every pass, so each poll opens a fresh query.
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
         * Downloads over mobile or Wi-Fi into the public Downloads directory. The name is the
         * URL's MD5 plus ".apk", so the file sits at the same path that beginDown and the success
         * branch check.
         */
        private DownloadManager.Request CreateRequest(String downloadUrl) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            String apkName = ToolUtil.getMD5(mDownloadUrl) + ".apk";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            return request;
        }

    }

    /**
     * Created fresh in every showTipDialog. Messages sent before any dialog has opened would find
     * it null.
     */
    Handler mUpdateUIHandler = null;

    /**
     * Re-registers a single receiver for package added or replaced events. Each event for the
     * current mPkgName updates the dialog and reports the install.
     */
    private void listenerInstall() {
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);//安装
        installFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installFilter.addDataScheme("package");
        // one install listened for at a time
        if (installBroadcastReceiver != null) {
            getActivity().getApplication().unregisterReceiver(installBroadcastReceiver);
        }
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part of a "package:" data URI is the bare package name.
                // Events for other packages are ignored.
                if (!mPkgName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                // 104 makes the handler recheck the install state and relabel the button.
                Message msg = mUpdateUIHandler.obtainMessage(104, 0, 0, mStyleAdEntityList);
                mUpdateUIHandler.sendMessage(msg);
                DownloadListenerManage.getInstance().onInstalled(mPkgName, "plaque");
                Log.e(TAG, "onInstalled-->" + mPkgName);
                ReportListenerManage.getInstance().onInstalled(0);
            }
        };
        getActivity().getApplication().registerReceiver(installBroadcastReceiver, installFilter);
    }

    /**
     * Unbinds any running trial and unregisters both application-level receivers before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        unbindTrial();

        if (installBroadcastReceiver != null) {
            getActivity().getApplication().unregisterReceiver(installBroadcastReceiver);
        }
        // The boot receiver is always registered in init, so it is always unregistered here.
        getActivity().getApplication().unregisterReceiver(bootReceiver);
        super.onDestroy();
    }


    /**
     * Lets the timer service go when a trial ends, so the next trial binds it anew, and when the list closes.
     */
    private void unbindTrial() {
        // Guarded by isConnected, so repeated calls from the trial callback and onDestroy unbind
        // only once.
        if (isConnected && (conn != null)) {
            getActivity().getApplication().unbindService(conn);
            isConnected = false;
        }
    }

    /**
     * A completed trial puts the game on the 已试玩 tab's day-one list.
     */
    private void saveDayOne(StyleAdEntityList entity) {
        // Copies the display fields of the game into a row for the day-one store.
        ContentValues values = new ContentValues();
        values.put("mPkgName", entity.mPkgName);
        values.put("mIconUrl", entity.mIconUrl);
        values.put("mDownloadUrl", entity.mDownloadUrl);
        values.put("mMainTitle", entity.mMainTitle);
        values.put("mSubTitle", entity.mSubTitle);
        // Saves the row under index 0 through GameListDaysFragment, then signals
        // GameDayDataListener with true so listeners can refresh.
        GameListDaysFragment.saveGame(getActivity(), 0, values);
        GameDayDataListener.getInstance().sendData(true);
    }

    /**
     * Copies the ad fields field by field into a new StyleAdEntity, which is the type the report
     * calls in the trial branch expect.
     */
    public StyleAdEntity toMyAdEntity(StyleAdEntityList myAdEntity) {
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
