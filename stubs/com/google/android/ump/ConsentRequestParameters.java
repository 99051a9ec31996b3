// Stand-in for the consent SDK's request parameters (the SDK is not served): with no consent form,
// no parameter changes anything.
package com.google.android.ump;

public final class ConsentRequestParameters {

    public static final class Builder {
        /**
         * The flag is ignored, unlike the SDK.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
