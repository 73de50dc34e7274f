/*
 * Bound service that counts how many seconds a player spends on a trial app and sends a broadcast
 * when a target is reached. A client binds with an intent extra giving the target, gets this
 * instance from MyAppBinder and calls showMyInfo to start. Below API 29 a Timer checks every
 * second whether pkgName is in the foreground. From API 29 the count runs while this app is in the
 * background: screen-off or a hidden UI starts it, and it is cut off, with progress reset, when
 * one of the app's activities starts again. Completion and early return each send their own
 * broadcast.
 */
package com.tencent.tmsecure.dksdk.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.tencent.tmsecure.dksdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyAppService extends Service {
    private static final String TAG = "MyAppService";
    /**
     * Seconds credited so far, shared by both counting paths; once it passes targetTime, every
     * later tick returns at once.
     */
    private int time = 0;
    /**
     * Target seconds from the bind intent; onActivityDestroyed sets it to 0.
     */
    public int targetTime;
    private WindowManager mWindowManager;
    private View view;
    private MyAppService.MyAppBinder binder = new MyAppService.MyAppBinder();
    private UsageStatsManager usageStatsManager;
    /**
     * Non-null while a count is active; showMyInfo treats a non-null timer as already started and
     * does nothing.
     */
    private Timer timer;

    /**
     * Created in onCreate on the main thread, so ticks posted to it update time and show toasts
     * there instead of on the Timer thread.
     */
    private Handler handler;
    private boolean runInBackground = true;

    private BroadcastReceiver broadcastReceiver;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Starts true, so on API 29 and above the first activity start seen after showMyInfo goes
     * through the early-return branch of notifyForeground.
     */
    private boolean isBackground = true;
    /**
     * Seconds still missing (targetTime minus time), recomputed in notifyBackground and
     * notifyForeground.
     */
    private int fortime;
    private  MyAppService service;


    public IBinder onBind(Intent _intent) {
        // Without the "time" extra the target is 30 seconds.
        targetTime = _intent.getIntExtra("time", 30);
        Log.i(TAG, "MyAppService----onBind 我被绑定了 targetTime =" + targetTime);
        return binder;
    }

    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "我被解绑了");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "MyAppService----onCreate");
        handler = new Handler();

        // LOLLIPOP is API 21, so the manager is requested from API 22 and the field stays null on
        // older versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ResourceType
            usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        }
        service=binder.getService();
    }



    /**
     * 监听屏幕关闭的广播
     */
    private void listenForScreenTurningOff() {
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 这里模拟的是加入后台的情况，如果当前App的情况是退出，isBackground应该置false
                isBackground = true;
                notifyBackground();
            }
        };
        getApplication().registerReceiver(broadcastReceiver, screenStateFilter);
    }

    private void listenForForeground() {
        Application application = getApplication();
        // Only onActivityStarted and onActivityDestroyed act; the other callbacks just log.
        // onDestroy unregisters them.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted() called with: activity = [" + activity + "]");
                notifyForeground();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d(TAG, "onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + outState + "]");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed() called with: activity = [" + activity + "]");
                // Destroying any activity of the app stops the count and sets targetTime to 0;
                // with targetTime at 0, the completion task's targetTime > 0 check never passes.
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                targetTime = 0;
                fortime = 0;
                if(mWindowManager!=null){
                    mWindowManager.removeViewImmediate(view);
                }
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen, which makes it
        // the main trigger of the API 29+ background count.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 这里模拟的是加入后台的情况，如果当前App的情况是退出，isBackground应该置false
            isBackground = true;
            notifyBackground();
        }
    }
    /**
     * 当前App处于前台
     */
    private void notifyForeground() {
        // The state before this start tells whether the player came back from the trial app.
        boolean wasBackground = isBackground;
        isBackground = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A finished count, where the completion tick has pushed time past targetTime, is left
            // alone; time equal to targetTime still counts as an early return.
            if (time > targetTime) {
                return;
            }
            if(wasBackground){
                Log.e(TAG, "targetTime" + targetTime + "--time"+time);

                // Example: targetTime 30 and time 12 give fortime 18, then time goes back to 0, so
                // the next background period needs the full 30 seconds again.
                fortime = targetTime-time;
                ToolUtil.toastView(getApplicationContext(), R.drawable.money, "时间未达标，再次试玩"+targetTime +"秒才能获得奖励哦!");
                time = 0;
                if (timer != null) {
                    timer.cancel();
                }
                timer =null;
                ServiceReceiverListener.getInstance().setServicesListener(true);
                endServiceEarly();
            }
        }
    }
    /**
     * 当前App处于后台
     */
    private void notifyBackground() {
        Log.e(TAG, "版本" + Build.VERSION.SDK_INT + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Example with targetTime 30: time 0 gives fortime 30 and the full-target toast, time
            // 12 gives 18 remaining, and time 30 or more gives 0 or less and returns without
            // starting a timer.
            fortime = targetTime - time;
            if (fortime == targetTime) {
                ToolUtil.toastView(getApplicationContext(), R.drawable.money, "第三方登录或者手机登录试玩" + targetTime + "秒才能获得奖励哦!");
                Log.e(TAG, "targetTime" + targetTime);
            } else {
                if (fortime <= 0) {
                    return;
                }
                Log.e(TAG, "fortime" + fortime + "--->>targetTime"+targetTime);
                ToolUtil.toastView(getApplicationContext(), R.drawable.money, "第三方登录或者手机登录试玩" + fortime + "秒," + "才能获取奖励");
            }
            // A timer still running from an earlier background event stops, so each second counts once.
            if (timer != null) {
                timer.cancel();
            }
            // First tick after 5 seconds, then one every second, each posted to handler.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Past the target, completion is already scheduled, so the tick does
                            // nothing.
                            if (time> targetTime) {
                                return;
                            }
                            Log.i(TAG, "MyAppService----schedule  showMyInfo-----timer" + time);
                            // On reaching the target, time is pushed one past it so later ticks
                            // stop at the check above, and completion is scheduled one second
                            // later on the same timer.
                            if (time >= targetTime) {
                                time++;
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the Timer thread rather than through handler, so
                                        // sendTime, the listener call and the broadcast happen off
                                        // the main thread; a targetTime of 0 skips all three.
                                        if (targetTime > 0) {
                                            GameTimeListener.getInstance().sendTime(targetTime);
                                            ServiceReceiverListener.getInstance().setServicesListener(true);
                                            endService();
                                        }
                                    }
                                },1000);
                                return;
                            }

                            Log.i(TAG, "MyAppService----schedule  showMyInfo-----isBackground" + isBackground);
                            // Only seconds spent with this app in the background count; a tick
                            // while it is in front leaves time unchanged.
                            if (isBackground) {
                                time++;
                            }
                            // Checked on every tick even when time did not move, so while time
                            // rests on a multiple of 20, including 0, the reminder toast shows
                            // every second.
                            if ((time % 20) == 0) {
                                ToolUtil.toastView(getApplicationContext(), R.drawable.money, "第三方登录或者手机登录试玩才能获得奖励哦!");
                            }
                        }
                    });
                }
            }, 5000, 1000);
        }
    }

    /**
     * 返回当前App的状态
     */
    public boolean isBackground() {

        return isBackground;
    }



    /**
     * Returned by onBind, so a bound client in the same process can call showMyInfo directly on
     * this service.
     */
    public class MyAppBinder extends Binder {
        public MyAppService getService() {
            return MyAppService.this;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The targetTime parameter hides the field: below API 29 the count uses this argument, while
     * from API 29 the background count uses the field set in onBind.
     */
    public void showMyInfo(final int targetTime, final String pkgName) {
        Log.e(TAG, "MyAppService----showMyInfo");
        // A running timer means a count is already in progress, so the call neither registers
        // listeners again nor restarts counting.
        if(timer!=null){
            return;
        }
        listenForForeground();

        listenForScreenTurningOff();

        // From API 29 nothing is counted here; counting starts in notifyBackground when the app
        // leaves the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ToolUtil.toastView(getApplicationContext(), R.drawable.money, "第三方登录或者手机登录试玩" + targetTime + "秒才能获得奖励哦!");
        TimerCount(targetTime, pkgName);
    }

    private void TimerCount(final int targetTime, final String pkgName) {
        // Assigned before scheduling so the non-null check in showMyInfo blocks a second start.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example with targetTime 30: the tick that finds time at 30 raises it to
                        // 31 and schedules completion one second later, and every later tick
                        // returns here.
                        if (time > targetTime) {
                            return;
                        }


                        Log.i(TAG, "MyAppService----showMyInfo-----timer" + time);
                        if (time >= targetTime) {
                            time++;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // With targetTime 0 the first tick schedules completion, but
                                    // this check then sends nothing; like the API 29 path, this
                                    // runs on the Timer thread.
                                    if (targetTime > 0) {
                                        GameTimeListener.getInstance().sendTime(targetTime);
                                        ServiceReceiverListener.getInstance().setServicesListener(true);
                                        endService();
                                    }
                                }
                            },1000);
                            return;
                        }


                        // Time grows one second per tick while the trial app is in the foreground,
                        // every second after a 2 second delay.
                        boolean isRunForeground = SystemTool.isRunningForeground(MyAppService.this, pkgName);
                        Log.i(TAG, "MyAppService----showMyInfo-----isRunForeground" + isRunForeground);
                        if (isRunForeground) {
                            time++;
                        }
                        // As in notifyBackground, the reminder repeats every tick while time sits
                        // on a multiple of 20, for example at 0 before the trial app first comes
                        // to the front.
                        if ((time%20)== 0) {
                            ToolUtil.toastView(getApplicationContext(), R.drawable.money, "第三方登录或者手机登录试玩才能获得奖励哦!");
                        }

                    }
                });
            }
        }, 2000, 1000);
    }

    /**
     * Broadcast used on API 29 and above when the player returns too early; endService signals
     * normal completion.
     */
    private void endServiceEarly() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.tmsecure.dksdk.ad.NewGameActivity.EndReceiver");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer also discards any completion task not yet started on it, so no
        // broadcast follows destruction.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        // showMyInfo registers the receiver and the lifecycle callbacks; a service that never
        // timed a trial has neither.
        if (broadcastReceiver != null) {
            getApplication().unregisterReceiver(broadcastReceiver);
        }
        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if(mWindowManager!=null){
            mWindowManager.removeViewImmediate(view);
        }
    }


    private void endService() {
        // Completion broadcast, sent from the Timer thread one second after time reaches the
        // target; receivers tell it apart from endServiceEarly by the action string.
        Intent intent = new Intent();
        intent.setAction("com.tencent.tmsecure.dksdk.ad.TaskListActivity.EndReceiver");
        sendBroadcast(intent);
    }
}
