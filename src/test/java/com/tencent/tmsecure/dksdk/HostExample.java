/*
 * Starts each SDK screen the way a host app would and prints what it draws. The host side is
 * registered first. One SetInfo with a coin name, point and play time feeds four screens, and a
 * TaskLists row is written before TaskListActivity starts. The game list goes into one Intent that
 * is copied for the two game screens. Every screen passes through show(), which takes the class
 * from the Intent's component, runs the activity through setup, lets the main looper run and lists
 * the texts under the window's decor view. The host's collected events are printed last.
 */
package com.tencent.tmsecure.dksdk;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.ad.NewGameActivity;
import com.tencent.tmsecure.dksdk.ad.PlayGiveCoinActivity;
import com.tencent.tmsecure.dksdk.ad.TaskListActivity;
import com.tencent.tmsecure.dksdk.ad.TxRedActivity;
import com.tencent.tmsecure.dksdk.ad.TxRewardVideoActivity;
import com.tencent.tmsecure.dksdk.ad.WebViewActivity;
import com.tencent.tmsecure.dksdk.ad.gameday.GameDayActivity;
import com.tencent.tmsecure.dksdk.util.TaskDatabaseHelper;
import com.tmsdk.module.ad.StyleAdEntity;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The start: a host app's part and no more. It registers its listeners, starts each screen by
 * Intent with sample extras and prints what each screen shows. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void startEachScreen() {
        // The returned host is kept so its events can be printed once every screen has run.
        Host host = Host.register();
        SetInfo setInfo = new SetInfo();
        setInfo.setCreditName("金币");
        setInfo.setPoint(10);
        setInfo.setPlayTime(30);

        show("TxRewardVideoActivity", new Intent(Host.app(), TxRewardVideoActivity.class)
                .putExtra("setInfo", setInfo).putExtra("MyAdEntity", Host.ad("com.example.video", StyleAdEntity.AD_TYPE.APP)));
        show("WebViewActivity", new Intent(Host.app(), WebViewActivity.class)
                .putExtra("Url", "http://127.0.0.1:9/game.html").putExtra("Title", "H5 游戏"));
        show("PlayGiveCoinActivity", new Intent(Host.app(), PlayGiveCoinActivity.class)
                .putExtra("setInfo", setInfo).putExtra("MyAdEntity", Host.ad("com.example.coin", StyleAdEntity.AD_TYPE.APP))
                .putExtra("coinNum", 20));
        show("TxRedActivity", new Intent(Host.app(), TxRedActivity.class)
                .putExtra("setInfo", setInfo).putExtra("MyAdEntity", Host.ad("com.example.red", StyleAdEntity.AD_TYPE.APP))
                .putExtra("mSwtime", 30).putExtra("mShowCoin", "5").putExtra("closeSecond", 3)
                .putExtra("channel", "demo").putExtra("media_id", "1"));

        ContentValues row = new ContentValues();
        row.put("mPkgName", "com.example.task");
        row.put("mSubTitle", "试玩任务");
        new TaskDatabaseHelper(Host.app(), "TaskLists.db", null, 1).getWritableDatabase().insert("TaskLists", null, row);
        show("TaskListActivity", new Intent(Host.app(), TaskListActivity.class).putExtra("time", 30));

        ArrayList<StyleAdEntityList> games = new ArrayList<>();
        games.add(Host.game("com.example.game1"));
        games.add(Host.game("com.example.game2"));
        // This Intent has no component; new Intent(trial) copies it before setClass, so both game
        // screens get the same extras and neither start changes the other's Intent.
        Intent trial = new Intent().putExtra("time", 30).putExtra("setInfo", setInfo)
                .putExtra("coinNum", "10").putExtra("coinName", "金币").putExtra("list", games);
        show("NewGameActivity", new Intent(trial).setClass(Host.app(), NewGameActivity.class));
        show("GameDayActivity", new Intent(trial).setClass(Host.app(), GameDayActivity.class));

        System.out.println("host got: " + host.events);
    }

    private static void show(String name, Intent intent) {
        Activity activity = Robolectric.buildActivity(activity(intent), intent).setup().get();
        // Work the screen posts during setup runs here, so its texts are read after it has filled
        // them in.
        Host.idle();
        System.out.println(name + " shows: " + Host.texts(activity.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activity(Intent intent) {
        try {
            // Every caller builds the Intent with a class, so getComponent is set; its class name
            // is loaded back into the class object Robolectric needs.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
