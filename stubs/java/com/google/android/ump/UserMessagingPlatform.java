/*
 * Stand-in for Google's User Messaging Platform, the ad-consent SDK that the package registry
 * does not serve. It shows no consent form: the privacy options form is reported as dismissed at
 * once, with no error. Only what SettingsFragment calls is here.
 */
package com.google.android.ump;

import android.app.Activity;

public final class UserMessagingPlatform {

    /** Called back when the consent form closes; the error is null when there was none. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(Object formError);
    }

    private UserMessagingPlatform() {
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
