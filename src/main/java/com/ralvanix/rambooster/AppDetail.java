package com.ralvanix.rambooster;

import android.content.pm.ActivityInfo;

/**
 * A launchable app: its label, package and launcher activity.
 */
public class AppDetail {
    public String label;
    public String pkg;
    public ActivityInfo info;

    public AppDetail(String label, String pkg, ActivityInfo info) {
        this.label = label;
        this.pkg = pkg;
        this.info = info;
    }
}
