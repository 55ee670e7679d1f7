package com.google.android.ump;

import android.app.Activity;

/** Stand-in for the User Messaging Platform (not served here): called members only; consent is REQUIRED until a form has been shown. */
public class ConsentForm {

    /** Shows nothing; consent counts as obtained and the dismissal is posted. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new ConsentInformation(activity).prefs.edit().putBoolean("obtained", true).apply();
        UserMessagingPlatform.HANDLER.post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
