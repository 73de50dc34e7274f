/*
 * Adds no behaviour of its own: the constructor hands the fragment manager, the tab fragments and
 * their titles straight to TaskListActivity.ViewPagerAdapter.
 */
package com.tencent.tmsecure.dksdk.ad.gameday;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tencent.tmsecure.dksdk.ad.TaskListActivity;

import java.util.List;

/**
 * GameDayActivity's two tabs, paged the same way as TaskListActivity's.
 */
public class GameDayViewPagAdp extends TaskListActivity.ViewPagerAdapter {
    public GameDayViewPagAdp(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
