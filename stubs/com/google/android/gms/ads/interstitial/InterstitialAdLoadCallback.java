package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/** Stand-in for Mobile Ads (not served here): called members only; every ad loads blank. */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
