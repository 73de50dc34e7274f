/*
 * Shows a two-page pager with Fragment1 and Fragment2, the not-yet-played and played lists. Both
 * pages receive the "time" value from the launching Intent. Two text tabs above the pager switch
 * pages, and their red and black colours follow both taps and swipes.
 */
package com.tencent.tmsecure.dksdk.ad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmsecure.dksdk.R;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private TextView tx_btn1,tx_btn2;
    /**
     * Index order matches the fragment order built in init: page 0 is the not-yet-played list.
     */
    String[] mTitles = {"未试玩列表","已试玩列表"};
    /**
     * Seconds of play required, taken from the "time" extra; it must be positive.
     */
    private int time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        Intent intent = getIntent();
        time = intent.getIntExtra("time",0);
        // A missing extra defaults to 0, so an absent or non-positive value shows a toast and
        // finishes without building the pager.
        if (time <= 0){
            Toast.makeText(this,"请传入正确的值",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            init();
        }
    }

    private void init() {
        tx_btn1 = findViewById(R.id.tx_btn1);
        tx_btn2 = findViewById(R.id.tx_btn2);
        mViewPager = findViewById(R.id.viewpager);
        List<Fragment> fragments = new ArrayList<>();
        // Each fragment gets its own Bundle with the same "time" key, so both pages see the same
        // requirement.
        Fragment1 fragment1 = new Fragment1();
        Bundle bundle = new Bundle();
        bundle.putInt("time",time);
        fragment1.setArguments(bundle);
        fragments.add(fragment1);
        Fragment2 fragment2 = new Fragment2();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("time",time);
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(),fragments,mTitles);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // The initial highlight matches page 0, selected just above.
        tx_btn1.setTextColor(Color.RED);
        tx_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                tx_btn1.setTextColor(Color.RED);
                tx_btn2.setTextColor(Color.BLACK);
            }
        });
        tx_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tx_btn1.setTextColor(Color.BLACK);
                tx_btn2.setTextColor(Color.RED);
                mViewPager.setCurrentItem(1);
            }
        });
        // Keeps the tab colours in sync when the user swipes. Tab taps also set the colours
        // directly, so both paths give the same result.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position ==0){
                    tx_btn1.setTextColor(Color.RED);
                    tx_btn2.setTextColor(Color.BLACK);
                }else {
                    tx_btn1.setTextColor(Color.BLACK);
                    tx_btn2.setTextColor(Color.RED);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Serves the fragment instances prebuilt in init instead of creating new ones. The titles
     * array needs at least as many entries as the fragment list, because getPageTitle indexes it
     * by position.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter{
        List<Fragment> mFragments;
        String[] mTitles;
        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles){
            super(fm);
            this.mFragments =fragments;
            this.mTitles = titles;
        }
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

}
