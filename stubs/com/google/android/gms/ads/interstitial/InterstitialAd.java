package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Stand-in for Mobile Ads (not served here): called members only; every ad loads blank. */
public class InterstitialAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        HANDLER.post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows nothing; the callback set by the time the post runs hears it shown, then dismissed,
     * or hears that it failed to show when the activity is no longer in the foreground.
     */
    public void show(Activity activity) {
        boolean foreground = activity.isResumed();
        HANDLER.post(() -> {
            if (callback != null && !foreground) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            } else if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
