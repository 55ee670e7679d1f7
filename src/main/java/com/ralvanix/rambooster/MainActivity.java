/*
 * Runs the main screen: it shows RAM usage on an arc gauge, runs a "boost" that plays an animation
 * and then asks the system to kill background processes of packages not on the ignore lists, opens
 * other screens behind an interstitial ad, and sells a one-time in-app product that turns ads off.
 * onCreate starts billing first. Once the owned-purchase query or a failed setup leads to
 * loadData, the stored ad-removed flag either hides the remove-ads button or starts the consent
 * update and form flow. The static isAdRemoved flag gates both ad paths. Navigation goes through
 * the screen field: it is set before requestNewInterstitial, and openScreenAfterShowingAd reads it
 * and then clears it.
 */
package com.ralvanix.rambooster;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ralvanix.rambooster.adapter.OptionsAdapter;
import com.ralvanix.rambooster.callbacks.OperationCallback;
import com.ralvanix.rambooster.cleanexpert.ui.JunkCleanActivity;
import com.ralvanix.rambooster.cleanexpert.util.GetProcessInfo;
import com.ralvanix.rambooster.cleanexpert.util.IgnoredPackages;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import me.bastanfar.semicirclearcprogressbar.SemiCircleArcProgressBar;

/**
 * Acts as the billing PurchasesUpdatedListener, so results of launchBillingFlow arrive in
 * onPurchasesUpdated on this activity.
 */
public class MainActivity extends Activity implements PurchasesUpdatedListener {
    /**
     * Matched in onActivityResult so that only a return from JunkCleanActivity refreshes the
     * gauge.
     */
    public static int JUNK_CLEAN_ACTIVITY_REQUEST_CODE = 110;
    /**
     * Static, so the value is shared by every instance and survives as long as the process does.
     * loadData overwrites it from preferences, and the purchase handlers set it to true.
     */
    public static boolean isAdRemoved;
    /**
     * Product id that is queried in querySKUDetails and compared against each purchase's product
     * list in handlePurchase.
     */
    static final String SKU_REMOVE_ADS = "no_ads";
    ImageView iv_remove_ads;
    /**
     * Set to true by loadInterstitial and cleared only once the navigation ad is dismissed or
     * fails to load or show.
     */
    public boolean isClickDisabled = false;
    /**
     * Stays null until loadForm succeeds. The consent button's click uses this to decide between
     * presenting the form and requesting consent info again.
     */
    public ConsentForm consentForm;
    SemiCircleArcProgressBar arc_progressBar;
    TextView tv_percentage;
    TextView tv_ramStats;
    private BillingClient billingClient;
    private LinearLayout ll_boost_animation;
    private LottieAnimationView boost_animation_view;
    /**
     * Boost ad preloaded by loadInterstitialBoost. It is cleared when shown or when loading fails,
     * so freeMemory's null check shows each loaded ad at most once.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Built in loadData and reused by the consent button to request another consent info update.
     */
    private ConsentRequestParameters params;
    public ConsentInformation consentInformation;
    private ProgressDialog pd_progressDialog;
    /**
     * Filled asynchronously by querySKUDetails. makePurchase uses its first entry, which is the
     * only product requested.
     */
    List<ProductDetails> skuDetailsList;
    /**
     * Set in onCreate to exactly two fraction digits, so 3.456 becomes "3.46" with the locale's
     * decimal separator.
     */
    private NumberFormat formatter;
    /**
     * Key for the screen to open after the navigation ad. The empty string means nothing is
     * pending.
     */
    public String screen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Billing connects first. Its callbacks then drive loadData, which decides between hiding
        // the remove-ads button and starting consent.
        initializeBilling();
        // One spinner is shared by the consent refresh and the navigation-ad load. It is not
        // cancelable, so only their callbacks dismiss it.
        pd_progressDialog = new ProgressDialog(MainActivity.this);
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setMessage(" Please wait...");
        pd_progressDialog.setCancelable(false);
        pd_progressDialog.setTitle("Loading Ad");
        RecyclerView rv_options = findViewById(R.id.rv_options);
        rv_options.setHasFixedSize(true);
        rv_options.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.medium_margin, 3));
        rv_options.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter receives a snapshot of the CPU temperature. onAnimationEnd replaces it with
        // a fresh reading after each boost.
        OptionsAdapter optionsAdapter = new OptionsAdapter(MainActivity.this, Utils.cpuTemperature());
        rv_options.setAdapter(optionsAdapter);
        ll_boost_animation = findViewById(R.id.ll_boost_animation);
        boost_animation_view = findViewById(R.id.boost_animation_view);
        boost_animation_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The boost's real work runs only when the animation ends. It hides the overlay,
                // stores the boost time that phoneBoost checks to refuse repeats, kills processes,
                // and then redraws the grid with the new temperature.
                ll_boost_animation.setVisibility(View.GONE);
                Utils.setBoostTime(MainActivity.this, Utils.getCurrentTime());
                freeMemory();
                optionsAdapter.cpuTemp = Utils.cpuTemperature();
                optionsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        iv_remove_ads = findViewById(R.id.iv_remove_ads);
        tv_percentage = findViewById(R.id.tv_percentage);
        tv_ramStats = findViewById(R.id.tv_ramStats);
        arc_progressBar = findViewById(R.id.arc_progressBar);
        iv_remove_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRemoveAdButtonClicked();
            }
        });
        // The formatter is used by memoryInfo and by freeMemory's delayed update for the
        // "used/total GB" text.
        formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        findViewById(R.id.iv_consent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a form is already loaded it is shown at once. Otherwise the spinner shows
                // while consent info is refreshed, and the form loads only if one is available. If
                // no form is available or the request fails, the spinner is dismissed.
                if (consentForm != null) {
                    presentForm();
                } else {
                    if (pd_progressDialog != null && !isFinishing()) {
                        pd_progressDialog.show();
                    }

                    consentInformation.requestConsentInfoUpdate(
                            MainActivity.this,
                            params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    if (consentInformation.isConsentFormAvailable()) {
                                        // The runOnUiThread wrapper makes loadForm run on the main
                                        // thread, whatever thread the listener was called on.
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadForm();
                                            }
                                        });
                                    } else {
                                        if (pd_progressDialog != null && !isFinishing()) {
                                            pd_progressDialog.dismiss();
                                        }
                                    }
                                }
                            },
                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(FormError formError) {
                                    if (pd_progressDialog != null && !isFinishing()) {
                                        pd_progressDialog.dismiss();
                                    }
                                }
                            });
                }
            }
        });
        findViewById(R.id.iv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store listing through a web link first. If no activity can handle
                    // that link, it retries with the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplication().getPackageName())));
                }
            }
        });
        findViewById(R.id.boost_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneBoost();
            }
        });
    }

    /**
     * Refuses to run when a boost time is stored and Utils.calculateTimeDifference reports 1 or
     * less for it. An empty stored value means there has been no earlier boost, so the check is
     * skipped.
     */
    private void phoneBoost() {
        String boostTime = Utils.getBoostTime(this);
        if (!boostTime.isEmpty()) {
            if (Utils.calculateTimeDifference(boostTime, true) <= 1) {
                Toast.makeText(this, "Already boosted", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // With the info dialog enabled, the animation and ad request start only after the dialog
        // reports success. Otherwise both start at once. In both cases the boost ad loads while
        // the animation plays, so it can be ready when freeMemory tries to show it one second
        // after the kills.
        if (Utils.getShowInfoDialog(MainActivity.this)) {
            new InfoDialog(this, new OperationCallback() {
                @Override
                public void onSuccess() {
                    ll_boost_animation.setVisibility(View.VISIBLE);
                    boost_animation_view.playAnimation();
                    requestNewInterstitialBoost();
                }
            }).showDialog();
        } else {
            requestNewInterstitialBoost();
            ll_boost_animation.setVisibility(View.VISIBLE);
            boost_animation_view.playAnimation();
        }
    }

    /**
     * Refreshes the gauge from system memory figures. For example, totalMem of 8 GiB and availMem
     * of 3 GiB give 5/8 × 100 = 62.5, which shows as "62%" and "5.00GB/8.00GB".
     */
    private void memoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Casting the used bytes to float before dividing avoids long integer division, which
        // would give 0 for any partial usage.
        float ramUsage = (float) (mi.totalMem - mi.availMem) / mi.totalMem * 100;
        // The (int) cast truncates, so 62.9 shows as 62.
        tv_percentage.setText((int) ramUsage + "%");
        arc_progressBar.setPercentWithAnimation((int) ramUsage);
        // Dividing by 1024³ turns bytes into binary gigabytes, and the result is labelled "GB".
        tv_ramStats.setText(formatter.format((mi.totalMem - mi.availMem) / (1024.0f * 1024.0f * 1024.0f)) + "GB" + "/" + formatter.format((mi.totalMem) / (1024.0f * 1024.0f * 1024.0f)) + "GB");
    }

    /**
     * Records usage, then asks the system to kill background processes for packages found in three
     * places: running services, running tasks, and the uid list from GetProcessInfo. It re-reads
     * usage after 300 ms and tries the boost ad after one second.
     */
    public void freeMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        // The usage before the kills is kept so the delayed runnable can compare the new reading
        // against it.
        float percentbefore = ((mi.totalMem - mi.availMem) / (float) mi.totalMem) * 100;
        if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> mServiceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < mServiceList.size(); i++) {
                String pkgName = mServiceList.get(i).service.getPackageName();
                // Each candidate is skipped if its name is null, if it appears in either
                // IgnoredPackages list, or if it is an input method app, so the active keyboard is
                // never targeted.
                if (pkgName != null && !IgnoredPackages.getMustIgnoreSysPkg().contains(pkgName) && !IgnoredPackages.getIgnore_NoShow_Pkg().contains(pkgName) && !Utils.isInputMethodApp(MainActivity.this, pkgName))
                    activityManager.killBackgroundProcesses(pkgName);
            }
            List<ActivityManager.RunningTaskInfo> running_tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < running_tasks.size(); i++) {
                String name = running_tasks.get(i).topActivity.getPackageName();
                if (name != null && !IgnoredPackages.getMustIgnoreSysPkg().contains(name) && !IgnoredPackages.getIgnore_NoShow_Pkg().contains(name) && !Utils.isInputMethodApp(MainActivity.this, name))
                    activityManager.killBackgroundProcesses(name);
            }
            // Package names are resolved from uids here. Uid 0, which is root, and -1 are skipped.
            int[] uids = GetProcessInfo.getInstance().getUids(new int[0]);
            if (uids != null) {
                for (int uid : uids) {
                    if (uid != -1 && uid != 0) {
                        final String pkgName = GetProcessInfo.getInstance().getUidPackageName(uid, getPackageManager());
                        if ((pkgName != null) && !IgnoredPackages.getMustIgnoreSysPkg().contains(pkgName) && !IgnoredPackages.getIgnore_NoShow_Pkg().contains(pkgName) && !Utils.isInputMethodApp(MainActivity.this, pkgName)) {
                            // Only this loop catches and logs a failed kill, so one bad package
                            // does not stop the remaining uids.
                            try {
                                activityManager.killBackgroundProcesses(pkgName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // The 300 ms delay gives the system time to reclaim memory before usage is measured again.
        tv_percentage.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    activityManager.getMemoryInfo(mi);
                }
                float percentusage = ((mi.totalMem - mi.availMem) / (float) mi.totalMem) * 100;
                String ramStats;
                // If usage fell, the real figures are shown. Otherwise only the percentage is
                // lowered by 4 points while the GB text keeps the real values. For example, before
                // 70.0 and after 71.2 shows "67%", while before 70.0 and after 65.3 shows "65%".
                if (percentusage < percentbefore) {
                    ramStats = formatter.format((mi.totalMem - mi.availMem) / (1024.0f * 1024.0f * 1024.0f)) + "GB" + "/" + formatter.format((mi.totalMem) / (1024.0f * 1024.0f * 1024.0f)) + "GB";
                } else {
                    percentusage -= 4.0f;
                    double ram = (mi.totalMem - mi.availMem) / (1024.0f * 1024.0f * 1024.0f);
                    ramStats = formatter.format(ram) + "GB" + "/" + formatter.format((mi.totalMem) / (1024.0f * 1024.0f * 1024.0f)) + "GB";
                }
                tv_percentage.setText((int) percentusage + "%");
                tv_ramStats.setText(ramStats);
                arc_progressBar.setPercentWithAnimation((int) percentusage);
            }
        }, 300);
        // One second after the kills, the preloaded boost ad is shown if ads are not removed and
        // it has finished loading. If it is still loading, nothing is shown and no retry is made.
        tv_percentage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdRemoved && mInterstitialAd != null) {
                    displayInterstitial();
                }
            }
        }, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Usage is re-read only when the junk cleaner returns RESULT_OK.
        if (requestCode == JUNK_CLEAN_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                memoryInfo();
            }
        }
    }

    /**
     * Opens the screen named by the screen field. Unknown or empty keys open nothing.
     */
    private void openScreenAfterShowingAd() {
        switch (screen) {
            case "junk_activity":
                startActivityForResult(new Intent(this, JunkCleanActivity.class), JUNK_CLEAN_ACTIVITY_REQUEST_CODE);
                break;
            case "manage_activity":
                startActivity(new Intent(this, ManageApp.class));
                break;
            case "usage_activity":
                // Below Lollipop the usage screen is never opened.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Without usage access the user is sent to the system settings page instead.
                    // If that page cannot be opened, a toast is shown.
                    if (!Utils.isUsageAccessGranted(this)) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        startActivity(new Intent(MainActivity.this, UsageStatsActivity.class));
                    }
                }
                break;
        }
        // The key is cleared so a later ad callback cannot open the same screen a second time.
        screen = "";
    }

    /**
     * Opens the pending screen directly when ads are removed or the device is offline. Otherwise
     * it shows the spinner and defers navigation to the callbacks in loadInterstitial.
     */
    public void requestNewInterstitial() {
        if (!isAdRemoved) {
            if (Utils.isOnline(MainActivity.this)) {
                if (pd_progressDialog != null && !isFinishing()) {
                    pd_progressDialog.show();
                }
                try {
                    loadInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                openScreenAfterShowingAd();
            }
        } else {
            openScreenAfterShowingAd();
        }
    }

    /**
     * The ad is shown as soon as it loads. Navigation waits until it is dismissed, or happens at
     * once if loading or showing fails. isClickDisabled stays true from here until one of those
     * callbacks runs.
     */
    private void loadInterstitial() {
        isClickDisabled = true;
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // There is no cached ad on this path: the ad is shown the moment it loads.
                        interstitialAd.show(MainActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The screen opens before clicks are enabled again, so nothing can
                                // start a second navigation before this one begins.
                                openScreenAfterShowingAd();
                                isClickDisabled = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Showing the ad only removes the spinner. Navigation waits for
                                // the dismissal.
                                try {
                                    if (pd_progressDialog != null && pd_progressDialog.isShowing() && !isFinishing()) {
                                        pd_progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    if (pd_progressDialog != null && pd_progressDialog.isShowing() && !isFinishing()) {
                                        pd_progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                openScreenAfterShowingAd();
                                isClickDisabled = false;
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // If the ad fails to load, the spinner is cleared and the user is taken
                        // straight to the screen, so navigation does not depend on ad
                        // availability.
                        try {
                            if (pd_progressDialog != null && pd_progressDialog.isShowing() && !isFinishing()) {
                                pd_progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        openScreenAfterShowingAd();
                        isClickDisabled = false;
                    }
                });
    }

    /**
     * Unlike loadInterstitial, this only stores the loaded ad. freeMemory decides when to show it,
     * and dismissing it opens no screen.
     */
    private void loadInterstitialBoost() {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference as soon as the ad shows stops freeMemory
                                // from showing the same ad again.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves mInterstitialAd null, so the display step after the
                        // boost is skipped.
                        mInterstitialAd = null;
                    }
                });
    }

    private void requestNewInterstitialBoost() {
        // Nothing is loaded once ads are removed. Any exception thrown while starting the load is
        // logged and the boost continues.
        if (!isAdRemoved) {
            try {
                loadInterstitialBoost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires mInterstitialAd to be non-null. freeMemory checks this before calling.
     */
    public void displayInterstitial() {
        mInterstitialAd.show(MainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gauge refreshes every time the activity comes to the foreground, including after
        // returning from other screens.
        memoryInfo();
    }

    public void initializeBilling() {
        // Pending purchases are enabled, and this activity is set as the purchase listener for
        // purchase flow results.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a successful connection, owned purchases and product details are queried. On
                // any other result, loadData falls back to the stored flag.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getPurchasedItems();
                    querySKUDetails();
                } else {
                    loadData();
                }
            }

            // A dropped connection is not retried here. onRemoveAdButtonClicked reconnects when
            // the client is not ready.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Requests details for the single in-app product. The returned list is stored whatever the
     * response code is, so it can be empty or null.
     */
    private void querySKUDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_REMOVE_ADS)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> skuDetailsList) {
                        MainActivity.this.skuDetailsList = skuDetailsList;
                    }
                });
    }

    private void makePurchase() {
        // Without loaded product details the user gets a toast and the details are requested
        // again, so a later tap can start the purchase.
        if (skuDetailsList != null && skuDetailsList.size() > 0 && billingClient != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetailsList.get(0))
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The result of the purchase flow arrives in onPurchasesUpdated, not here.
            billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
        } else {
            Toast.makeText(this, "Please check your internet and try again later.", Toast.LENGTH_LONG).show();
            querySKUDetails();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are handled. Pending or other states are ignored until an
        // update reports them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Unacknowledged purchases are acknowledged. acknowledgePurchaseResponseListener then
            // sets the same flag again when it reports OK.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
            ArrayList<String> list = purchase.getSkus();
            for (int i = 0; i < list.size(); i++) {
                String sku = list.get(i);
                // A matching product sets the flag, saves it, and runs loadData. loadData reads
                // the saved flag back as true and hides the remove-ads button.
                if (sku.equals(SKU_REMOVE_ADS)) {
                    isAdRemoved = true;
                    saveData();
                    loadData();
                }
            }
        }
    }

    private void getPurchasedItems() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // An empty result calls loadData directly. When purchases exist, loadData
                        // runs only through handlePurchase for a purchased no_ads item.
                        if (list.size() > 0) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                            }

                        } else {
                            loadData();
                        }
                    }
                }
        );
    }

    public void onRemoveAdButtonClicked() {
        // When ads are already removed, this shows an alert instead of starting another purchase.
        if (isAdRemoved) {
            alert("Error: " + getString(R.string.ads_already_removed));
        } else {
            // If billing is not connected, this only reconnects, and the user has to tap again to
            // buy.
            if (billingClient != null && billingClient.isReady()) {
                makePurchase();
            } else {
                initializeBilling();
            }
        }
    }

    /**
     * Runs after acknowledgePurchase. An OK response repeats the same flag, save and reload steps
     * as handlePurchase.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int response = billingResult.getResponseCode();
            if (response == BillingClient.BillingResponseCode.OK) {
                isAdRemoved = true;
                saveData();
                loadData();
            }
        }
    };

    void alert(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(message);
        ab.setNeutralButton("OK", null);
        // No dialog is created while the activity is finishing, and any error from showing it is
        // logged rather than thrown.
        if (!isFinishing()) {
            try {
                ab.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes to this activity's private preferences under the "isAdRemoved" key that loadData
     * reads.
     */
    void saveData() {
        SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
        spe.putBoolean("isAdRemoved", isAdRemoved);
        spe.apply();
    }

    void loadData() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // The default is false, so ads stay on until a purchase has been recorded.
        isAdRemoved = sp.getBoolean("isAdRemoved", false);
        // With ads on, consent info is refreshed and a form is loaded if one is available. A
        // failed update is ignored. With ads off, consent is skipped and the remove-ads button is
        // hidden.
        if (!isAdRemoved) {
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            if (consentInformation.isConsentFormAvailable()) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadForm();
                                    }
                                });
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                        }
                    });
        } else {
            iv_remove_ads.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the loaded form and reveals the consent button. If consent is REQUIRED, the form is
     * shown at once. Each dismissal calls loadForm again, so consentForm is replaced with a newly
     * loaded form for the next presentForm. A load failure leaves the previous form in place.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                MainActivity.this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        findViewById(R.id.iv_consent).setVisibility(View.VISIBLE);
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    }
                            );
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }

    /**
     * Requires consentForm to be non-null. The consent button checks this before calling it.
     */
    public void presentForm() {
        consentForm.show(
                MainActivity.this,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        loadForm();
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Cancelled or failed flows, and a null purchase list, are ignored. Each returned purchase
        // goes through handlePurchase.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }
}
