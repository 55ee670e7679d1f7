/*
 * Fixed package lists for the boost to leave alone, read through getMustIgnoreSysPkg and
 * getIgnore_NoShow_Pkg.
 */
package com.ralvanix.rambooster.cleanexpert.util;

import java.util.Arrays;
import java.util.List;

/**
 * Packages that a boost never kills.
 */
public class IgnoredPackages {
    private static final List<String> MUST_IGNORE_SYS_PKG = Arrays.asList("android", "system",
            "com.android.systemui", "com.android.phone", "com.android.settings", "com.android.launcher3");
    /**
     * Holds this app's own package.
     */
    private static final List<String> IGNORE_NO_SHOW_PKG = Arrays.asList("com.ralvanix.rambooster");

    public static List<String> getMustIgnoreSysPkg() {
        return MUST_IGNORE_SYS_PKG;
    }

    public static List<String> getIgnore_NoShow_Pkg() {
        return IGNORE_NO_SHOW_PKG;
    }
}
