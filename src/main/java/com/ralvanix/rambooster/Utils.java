/*
 * Static helpers shared by the screens. The boost time and the info-dialog flag live in one
 * private preferences file named "settings". getCurrentTime, setBoostTime, getBoostTime and
 * calculateTimeDifference work as a chain: a millisecond timestamp is stored as text and later
 * parsed back to measure elapsed time. The other methods read system services (input methods, app
 * ops, connectivity, package manager) or the thermal file, and convert drawables to bitmaps.
 */
package com.ralvanix.rambooster;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class Utils {

    /**
     * Both stored values go through this one file, so the keys "boost_time" and "show_info_dialog"
     * must stay distinct.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The kernel reports millidegrees. 0 when the file cannot be read.
     */
    public static float cpuTemperature() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"))) {
            // A file value of "45000" gives 45.0; a missing file, empty file or non-number throws
            // and falls through to 0.
            return Float.parseFloat(reader.readLine().trim()) / 1000f;
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Milliseconds since the epoch, as text, for setBoostTime and calculateTimeDifference.
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static void setBoostTime(Context context, String time) {
        prefs(context).edit().putString("boost_time", time).apply();
    }

    public static String getBoostTime(Context context) {
        // Returns an empty string until setBoostTime has run once, and Long.parseLong rejects that
        // value, so callers must check for it before calculateTimeDifference.
        return prefs(context).getString("boost_time", "");
    }

    /**
     * Time elapsed since a value of getCurrentTime, in whole minutes or whole seconds.
     */
    public static long calculateTimeDifference(String time, boolean inMinutes) {
        long elapsed = System.currentTimeMillis() - Long.parseLong(time);
        // Both units truncate: 150,500 ms gives 2 minutes or 150 seconds.
        return inMinutes ? elapsed / 60000 : elapsed / 1000;
    }

    public static boolean getShowInfoDialog(Context context) {
        // Defaults to true, so the dialog appears until setShowInfoDialog(false) is called.
        return prefs(context).getBoolean("show_info_dialog", true);
    }

    public static void setShowInfoDialog(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_info_dialog", show).apply();
    }

    public static boolean isInputMethodApp(Context context, String pkg) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns true when any installed input method belongs to pkg, even if it is not the
        // active keyboard.
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (info.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, the state before the user decides,
        // returns false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Without an active network getActiveNetworkInfo gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static ActivityInfo getActivityInfo(Context context, String pkg, String name) {
        try {
            return context.getPackageManager().getActivityInfo(new ComponentName(pkg, name), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A component that is not installed gives null instead of an exception, so callers
            // must check for null.
            return null;
        }
    }

    public static Bitmap drawableToBmp(Context context, Drawable drawable, int sizeDp) {
        // dp become pixels through the screen density, e.g. 48 dp at density 2.0 gives a 96×96
        // bitmap.
        int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The bounds must be set before draw, or the drawable paints at its previous size and not
        // over the whole bitmap.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bmp));
        return bmp;
    }
}
