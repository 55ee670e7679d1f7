/*
 * Robolectric tests for the screens MainActivity opens: junk clean, the app list and app usage.
 * Each test opens its tile offline through openTile, so no ad step runs and the started intent is
 * returned. It then builds the target activity from that intent and checks its views and effects.
 * The helpers here create files, register launcher activities, set the usage-stats app op and find
 * a screen's ListView.
 */
package com.ralvanix.rambooster;

import static com.ralvanix.rambooster.MainActivityTest.context;
import static com.ralvanix.rambooster.MainActivityTest.goOffline;
import static com.ralvanix.rambooster.MainActivityTest.idleUntil;
import static com.ralvanix.rambooster.MainActivityTest.launch;
import static com.ralvanix.rambooster.MainActivityTest.setMemory;
import static com.ralvanix.rambooster.MainActivityTest.tapTile;
import static com.ralvanix.rambooster.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.rambooster.cleanexpert.ui.JunkCleanActivity;
import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Writes size zero bytes, making parent directories first, so the file length equals size.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Going offline makes the tile start its screen at once, so getNextStartedActivity has it
     * straight away.
     */
    static Intent openTile(MainActivity activity, int position) {
        goOffline();
        tapTile(activity, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void junkCleanDeletesJunkAndRefreshesTheGauge() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        File tmp = write(new File(storage, "a/x.tmp"), 10);
        File log = write(new File(storage, "y.log"), 20);
        // The .tmp, .log and .apk files match the storage filter; keep.txt does not.
        File apk = write(new File(storage, "z.apk"), 30);
        File keep = write(new File(storage, "keep.txt"), 40);
        // Any file in the cache dir is junk, so this 5-byte file counts too.
        File cached = write(new File(context().getCacheDir(), "c.bin"), 5);
        MainActivity main = launch();
        Intent intent = openTile(main, 0);

        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
        // 10 + 20 + 30 + 5 = 65 bytes over 4 files; keep.txt's 40 bytes are not included.
        assertEquals("Junk: 4 files, 65 bytes", ((TextView) junk.findViewById(R.id.tv_junk)).getText().toString());
        junk.findViewById(R.id.btn_clean).performClick();
        assertEquals("Freed: 4 files, 65 bytes", ((TextView) junk.findViewById(R.id.tv_junk)).getText().toString());
        assertFalse(tmp.exists() || log.exists() || apk.exists() || cached.exists());
        assertTrue(keep.exists());
        // Cleaning sets RESULT_OK, which is what MainActivity receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(junk).getResultCode());

        setMemory(4, 3);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // With 3 of 4 GiB free, delivering the result makes the gauge show 25% used.
        assertEquals("25%", text(main, R.id.tv_percentage));
    }

    static void installLaunchable(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // The label given here is what loadLabel returns for the entry in ManageApp.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what makes queryIntentActivities return this activity.
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static ListView list(Activity activity) {
        // ManageApp and UsageStatsActivity set a bare ListView as their content, so it is the only
        // child of the content frame.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void appManagerListsLaunchableAppsWithIcons() throws Exception {
        installLaunchable("com.example.zeta", "Zeta");
        installLaunchable("com.example.alpha", "Alpha");
        Intent intent = openTile(launch(), 1);

        ManageApp screen = Robolectric.buildActivity(ManageApp.class, intent).setup().get();
        ListView list = list(screen);
        // The two fakes plus this app's own launcher activity give 3 rows.
        assertEquals(3, list.getCount());
        assertEquals("Alpha", ((AppDetail) list.getItemAtPosition(0)).label);
        // Case-insensitive order puts "RAM Booster" between Alpha and Zeta.
        assertEquals("RAM Booster", ((AppDetail) list.getItemAtPosition(1)).label);
        assertEquals("Zeta", ((AppDetail) list.getItemAtPosition(2)).label);
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_icon);
        // Picasso loads the icon off the main thread, so the test waits for the drawable.
        idleUntil(() -> icon.getDrawable() != null);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Row 0 is Alpha, so the details intent names com.example.alpha.
        assertEquals("package:com.example.alpha", details.getDataString());

        AppIconRequestHandler handler = new AppIconRequestHandler(screen, new ArrayList<>());
        // A handler with an empty list finds no app for the key and returns null.
        assertNull(handler.load(new Request.Builder(AppIconRequestHandler.getUri("Alphacom.example.alpha")).build(), 0));
        // URIs built by getUri are accepted and an http URL is refused.
        assertTrue(handler.canHandleRequest(new Request.Builder(AppIconRequestHandler.getUri("x")).build()));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("http://example.com/x.png")).build()));
    }

    static void setUsageAccess(int mode) {
        // Sets the usage-stats op for this app's uid and package, which Utils.isUsageAccessGranted
        // reads.
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, context().getApplicationInfo().uid, context().getPackageName(), mode);
    }

    @Test
    public void appUsageNeedsAccessThenListsAppsByTime() {
        MainActivity main = launch();
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        // MODE_DEFAULT counts as not granted, so the usage tile opens the access settings screen
        // instead.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, openTile(main, 2).getAction());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE));
        String[] packages = {"com.example.short", "com.example.long", "com.example.unused"};
        // 5 minutes, 65 minutes and 0 ms of foreground time.
        long[] times = {5 * 60_000, 65 * 60_000, 0};
        for (int i = 0; i < 3; i++) {
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(packages[i]).setTotalTimeInForeground(times[i])
                    .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).build());
        }
        Intent intent = openTile(main, 2);

        ListView list = list(Robolectric.buildActivity(UsageStatsActivity.class, intent).setup().get());
        // The zero-time package is dropped, leaving 2 rows.
        assertEquals(2, list.getCount());
        // These packages are not installed, so the label is the package name; 65 minutes shows as
        // "1 h 5 min" and sorts first.
        assertEquals("com.example.long: 1 h 5 min", list.getItemAtPosition(0));
        assertEquals("com.example.short: 5 min", list.getItemAtPosition(1));
    }
}
