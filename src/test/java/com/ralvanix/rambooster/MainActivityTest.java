/*
 * Robolectric tests that drive MainActivity through its views. They check the memory gauge, the
 * boost flow with its info dialog and cooldown, and tile taps online, offline and while disabled.
 * They also cover ad removal through billing, the consent form and the rate link. The static
 * helpers fake memory, network and looper time, and ScreensTest reuses them. KillRecorder is
 * installed only where @Config names it.
 */
package com.ralvanix.rambooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.ralvanix.rambooster.cleanexpert.util.GetProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Records every package a boost kills; Robolectric's own shadow keeps only the last. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static, so it carries over between tests; the boost test clears it before use.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Appends instead of overwriting, so the test can check both the order and the number
            // of kills.
            killed.add(packageName);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void setMemory(long totalGiB, long availGiB) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Shifting by 30 turns GiB into bytes: 4 << 30 is 4,294,967,296.
        mi.totalMem = totalGiB << 30;
        mi.availMem = availGiB << 30;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds. Each sleeps 10 ms of real time for background threads and moves the
        // paused main looper 100 ms ahead. That is roughly 3 s real and 30 s fake in total.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Asserting after the loop turns a timeout into a failure instead of a silent pass.
        assertTrue(done.getAsBoolean());
    }

    static MainActivity launch() {
        // 4 GiB total with 1 GiB free means 3 GiB used, which gives the 75% and "3.00GB/4.00GB"
        // the gauge test expects.
        setMemory(4, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapTile(MainActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_options);
        // Scrolling makes sure a holder is bound; findViewHolderForAdapterPosition gives null for
        // an unbound position.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void goOffline() {
        // A null active network makes Utils.isOnline false.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void launchShowsTheGauge() {
        MainActivity activity = launch();
        assertEquals("75%", text(activity, R.id.tv_percentage));
        assertEquals("3.00GB/4.00GB", text(activity, R.id.tv_ramStats));
    }

    @Test
    @Config(shadows = KillRecorder.class)
    public void boostKillsBackgroundPackagesOnceAMinute() throws InterruptedException {
        KillRecorder.killed.clear();
        // One running service and one task, each in its own package, are what the boost should
        // kill.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.service", "com.example.service.S");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.task", "com.example.task.T");
        ShadowActivityManager am = shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE));
        am.setServices(Arrays.asList(service));
        am.setTasks(Arrays.asList(task));
        MainActivity activity = launch();
        View animation = activity.findViewById(R.id.ll_boost_animation);

        // The show flag still has its default of true, so this first tap opens the info dialog.
        activity.findViewById(R.id.boost_btn).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button turns the dialog off and starts the boost.
        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> animation.getVisibility() == View.GONE);
        // The service package is killed before the task package, each exactly once.
        assertEquals(Arrays.asList("com.example.service", "com.example.task"), KillRecorder.killed);
        assertFalse(Utils.getBoostTime(activity).isEmpty());
        setMemory(4, 2);
        // With 2 of 4 GiB free, 300 ms of looper time is enough for the gauge to show 50%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("50%", text(activity, R.id.tv_percentage));

        // The stored boost time is seconds old, so this tap falls in the cooldown and only toasts.
        activity.findViewById(R.id.boost_btn).performClick();
        assertEquals("Already boosted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, KillRecorder.killed.size());

        // After the cooldown the dialog, turned off above, is skipped.
        Utils.setBoostTime(activity, String.valueOf(System.currentTimeMillis() - 120_000));
        // Two minutes ago gives calculateTimeDifference(…, true) = 2, which is past the cooldown.
        activity.findViewById(R.id.boost_btn).performClick();
        // The same dialog object is still the latest, so no new one opened.
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
        // Two more kills for the same two packages bring the total to 4.
        idleUntil(() -> KillRecorder.killed.size() == 4);
    }

    @Test
    public void boostRules() {
        String then = String.valueOf(System.currentTimeMillis() - 150_500);
        // 150,500 ms is 2.508 minutes and 150.5 seconds; both truncate.
        assertEquals(2, Utils.calculateTimeDifference(then, true));
        assertEquals(150, Utils.calculateTimeDifference(then, false));

        // The JVM running the test is itself a process in /proc, so its uid must appear.
        int own = (int) new com.sun.security.auth.module.UnixSystem().getUid();
        assertTrue(Arrays.stream(GetProcessInfo.getInstance().getUids(new int[0])).anyMatch(uid -> uid == own));
        assertFalse(Arrays.stream(GetProcessInfo.getInstance().getUids(new int[]{own})).anyMatch(uid -> uid == own));
    }

    @Test
    public void tileOpensItsScreenAfterTheAd() throws InterruptedException {
        MainActivity activity = launch();
        tapTile(activity, 1);
        // Online, the tap disables clicks while the ad step runs, and they come back when it ends.
        assertTrue(activity.isClickDisabled);
        idleUntil(() -> !activity.isClickDisabled);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageApp.class.getName(), started.getComponent().getClassName());
        // The pending screen key is reset to "" once ManageApp has started.
        assertEquals("", activity.screen);

        // An ad that loads after the user has left cannot show; the spinner still goes and the screen opens.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        tapTile(left.get(), 1);
        // The activity is paused and stopped before the ad step finishes.
        left.pause().stop();
        idleUntil(() -> !left.get().isClickDisabled);
        // The loading dialog is closed even though the ad never showed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ManageApp.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tileOpensAtOnceOfflineAndNothingWhileDisabled() {
        MainActivity activity = launch();
        goOffline();
        // With clicks disabled, the tap must start nothing even offline.
        activity.isClickDisabled = true;
        tapTile(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.isClickDisabled = false;
        tapTile(activity, 0);
        // Offline, the junk tile starts JunkCleanActivity at once and for a result, with that
        // request code.
        assertEquals(MainActivity.JUNK_CLEAN_ACTIVITY_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void removeAdsUnpaidThenPaid() throws Exception {
        MainActivity activity = launch();
        // Without a purchase the tap shows no toast and stores no flag.
        activity.findViewById(R.id.iv_remove_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(MainActivity.isAdRemoved);
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("isAdRemoved"));

        // purchaseState 1 with product "no_ads", given to onPurchasesUpdated as a successful
        // update.
        Purchase purchase = new Purchase("{\"productIds\":[\"no_ads\"],\"purchaseState\":1,\"purchaseToken\":\"t\"}", "");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("isAdRemoved", false));
        // After the purchase the flag is stored and the remove-ads icon is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_remove_ads).getVisibility());
        // Tapping the hidden view still runs its listener, which now reports the ads as already
        // removed.
        activity.findViewById(R.id.iv_remove_ads).performClick();
        assertEquals("Error: " + activity.getString(R.string.ads_already_removed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void consentFormShowsOnLaunchAndOnTap() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_consent).getVisibility());
        // The consent icon is shown and the status reads OBTAINED after launch.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, activity.consentInformation.getConsentStatus());
        ConsentForm shown = activity.consentForm;
        activity.findViewById(R.id.iv_consent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the consent icon loads a new form object instead of reusing the old one.
        assertNotSame(shown, activity.consentForm);
    }

    @Test
    public void rateUsOpensTheStorePage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.iv_rate_us).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store link carries this app's package as the id parameter.
        assertEquals("http://play.google.com/store/apps/details?id=com.ralvanix.rambooster", started.getDataString());
    }
}
