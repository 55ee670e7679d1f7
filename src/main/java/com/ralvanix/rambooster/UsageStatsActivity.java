/*
 * Collects usage stats for the last 24 hours, keeps only apps with foreground time, and sorts them
 * longest first. It then turns each entry into an "label: time" line for a plain ListView. The
 * label comes from the PackageManager, or is the package name when the lookup fails. Foreground
 * time is shown in whole minutes, split into hours when it reaches 60.
 */
package com.ralvanix.rambooster;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps used in the foreground over the last day, most time first.
 */
public class UsageStatsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> used = new ArrayList<>();
        // The window is 86,400,000 ms ending now; the aggregated map has one entry per package.
        for (UsageStats stats : usm.queryAndAggregateUsageStats(now - 24 * 60 * 60 * 1000L, now).values()) {
            // Packages present in the window but never in the foreground, with 0 ms, are left out.
            if (stats.getTotalTimeInForeground() > 0) {
                used.add(stats);
            }
        }
        Collections.sort(used, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // b is compared before a, so the order is descending: 65 minutes comes before 5
                // minutes.
                return Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground());
            }
        });
        PackageManager pm = getPackageManager();
        List<String> rows = new ArrayList<>();
        for (UsageStats stats : used) {
            String label = stats.getPackageName();
            try {
                label = pm.getApplicationLabel(pm.getApplicationInfo(label, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since: the package name stands for it.
            }
            // Integer division drops seconds, so 30,000 ms becomes 0 and shows as "0 min".
            long minutes = stats.getTotalTimeInForeground() / 60000;
            // 65 minutes gives "1 h 5 min"; under 60 the hours part is omitted, e.g. "5 min".
            rows.add(label + ": " + (minutes >= 60 ? minutes / 60 + " h " : "") + minutes % 60 + " min");
        }
        ListView lv_usage = new ListView(this);
        lv_usage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(lv_usage);
    }
}
