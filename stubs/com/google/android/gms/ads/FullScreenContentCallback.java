package com.google.android.gms.ads;

/** Stand-in for Mobile Ads (not served here): called members only; every ad loads blank. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
