/*
 * Consent lives in local preferences, REQUIRED until a form was shown; updates always succeed and
 * a form is always available.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the User Messaging Platform (not served here): called members only; consent is REQUIRED until a form has been shown. */
public class ConsentInformation {
    final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        UserMessagingPlatform.HANDLER.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return prefs.getBoolean("obtained", false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public static class ConsentStatus {
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
