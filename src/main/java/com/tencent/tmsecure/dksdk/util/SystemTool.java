package com.tencent.tmsecure.dksdk.util;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

/**
 * Usage-access checks for the trial timer.
 */
public class SystemTool {
    /**
     * One day in milliseconds, the look-back window for both queries.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * True when this app can read usage stats, that is when the system gives it any.
     */
    public static boolean getUsageStatsList(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Without usage access the system returns an empty list, and this check relies on that.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY, now);
        return stats != null && !stats.isEmpty();
    }

    /**
     * True when the device has the usage-access settings screen.
     */
    public static boolean isNoOption(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // MATCH_DEFAULT_ONLY counts only activities that an implicit intent like this one can
        // start.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * True when the package is the newest app to come to the foreground.
     */
    public static boolean isRunningForeground(Context context, String pkgName) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - DAY, now);
        if (events == null) {
            return false;
        }
        String foreground = null;
        UsageEvents.Event event = new UsageEvents.Event();
        // Events arrive oldest first, so the last resumed activity in the window wins.
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                foreground = event.getPackageName();
            }
        }
        // A null package is never foreground, even when no resume event was found.
        return pkgName != null && pkgName.equals(foreground);
    }
}
