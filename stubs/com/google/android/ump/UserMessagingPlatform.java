package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the User Messaging Platform (not served here): called members only; consent is REQUIRED until a form has been shown. */
public class UserMessagingPlatform {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        HANDLER.post(() -> onSuccess.onConsentFormLoadSuccess(new ConsentForm()));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
