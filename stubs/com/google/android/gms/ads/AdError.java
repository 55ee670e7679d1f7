package com.google.android.gms.ads;

/** Stand-in for Mobile Ads (not served here): called members only; every ad loads blank. */
public class AdError {
}
