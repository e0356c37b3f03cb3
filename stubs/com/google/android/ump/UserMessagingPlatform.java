// Stand-in for the User Messaging Platform's UserMessagingPlatform: the app's one
// ConsentInformation, and consent forms answered on the main looper.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static Context application;
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        final ConsentInformation information = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the real library, which downloads the form, this stub builds one locally
                // whenever the consent information reports a form available.
                if (information.isConsentFormAvailable()) {
                    onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
                } else {
                    onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built"));
                }
            }
        });
    }
}
