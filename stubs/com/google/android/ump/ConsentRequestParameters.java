package com.google.android.ump;

/** Stand-in for the User Messaging Platform (not served here): called members only; consent is REQUIRED until a form has been shown. */
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
