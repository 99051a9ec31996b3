// Stand-in for the consent SDK's entry point (the SDK is not served): no consent form is required,
// so the form listener is told at once that the form is done, with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        OnConsentFormDismissedListener listener) {
        // Dismisses at once, unlike the SDK, which may show a form.
        listener.onConsentFormDismissed(null);
    }
}
