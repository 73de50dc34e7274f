/*
 * Hosts a two-page ViewPager of game trial lists. The first page is a GameListFragment that
 * receives the time, SetInfo, coin amount, coin name and ad list read from the starting Intent;
 * the second is a GameListDaysFragment with an empty Bundle. Two text buttons switch pages and
 * show red for the selected page and black for the other, and a page listener keeps them in step
 * with swipes. A granted permission request 1024 starts the first page's download.
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tencent.tmsecure.dksdk.Bean.SetInfo;
import com.tencent.tmsecure.dksdk.Bean.StyleAdEntityList;
import com.tencent.tmsecure.dksdk.R;
import com.tencent.tmsecure.dksdk.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主类
 */

public class GameDayActivity extends AppCompatActivity {

    private TextView text_btn1;
    private TextView text_btn2;
    private ViewPager mViewPager;
    /**
     * Tab titles handed to the pager adapter; their order matches the fragments added in init,
     * page 0 then page 1.
     */
    String[] mTitles = new String[]{
            "未试玩列表", "已试玩列表"
    };
    private int time;
    private SetInfo setInfo;
    private String coinNum;
    private String coinName;
    private ArrayList<StyleAdEntityList> styleAdEntityList;
    /**
     * Kept so that onRequestPermissionsResult starts the download on the same fragment instance
     * that was placed in the pager.
     */
    private GameListFragment glfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_day);
        // Must run before init, which copies these fields into the first fragment's arguments; if
        // it ran later they would still hold defaults. inData needs the views that init looks up.
        receiveMessage();
        init();
        inData();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GameListFragment asks through this screen, so its download starts here once they are granted
        if (requestCode == 1024 && ToolUtil.isAllGranted(grantResults)) {
            glfragment.beginDown();
        }
    }

    /**
     * 获取传输过来的参数
     */
    private void receiveMessage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle infod = intent.getExtras();
                if (infod != null) {
                    // Read first: if "time" is absent, the null cannot unbox to int, the exception
                    // goes to the catch below, and setInfo, coinNum, coinName and the list all
                    // stay null.
                    time = (int) infod.getSerializable("time");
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
     * 初始化
     */
    private void init() {
        text_btn1 = findViewById(R.id.tx_btn1);
        text_btn2 = findViewById(R.id.tx_btn2);
        mViewPager = findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>();
        glfragment = new GameListFragment();//条目1Fragment
        // Repackages the received values under the same keys they arrived with.
        Bundle bundle = new Bundle();
        bundle.putSerializable("time", time);
        bundle.putSerializable("setInfo", setInfo);
        bundle.putSerializable("coinNum", coinNum);
        bundle.putSerializable("coinName", coinName);
        bundle.putSerializable("list", styleAdEntityList);
        glfragment.setArguments(bundle);

        // The order of adding fixes the page indices: this fragment is page 0 and the days list is
        // page 1, which the buttons and onPageSelected assume.
        fragmentList.add(glfragment);
        GameListDaysFragment listDaysFragment = new GameListDaysFragment();//条目2Fragment
        Bundle bundle2 = new Bundle();
        listDaysFragment.setArguments(bundle2);
        fragmentList.add(listDaysFragment);

        GameDayViewPagAdp pagAdp = new GameDayViewPagAdp(getSupportFragmentManager(), fragmentList, mTitles);
        mViewPager.setAdapter(pagAdp);
        mViewPager.setCurrentItem(0);
    }

    /**
     * 初始化数据
     */
    private void inData() {
        // Page 0 starts selected, so its button starts red.
        text_btn1.setTextColor(Color.RED);
        text_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                text_btn1.setTextColor(Color.RED);
                text_btn2.setTextColor(Color.BLACK);
            }
        });
        text_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                text_btn1.setTextColor(Color.BLACK);
                text_btn2.setTextColor(Color.RED);
                mViewPager.setCurrentItem(1);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the second page; swipes recolor the buttons
                // here the same way the clicks do.
                if (position == 0) {
                    text_btn1.setTextColor(Color.RED);
                    text_btn2.setTextColor(Color.BLACK);
                } else {
                    text_btn1.setTextColor(Color.BLACK);
                    text_btn2.setTextColor(Color.RED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
