// Stand-in for the User Messaging Platform's ConsentForm: a plain dialog with consent and
// do-not-consent buttons. Either choice records the user's decision, so the status becomes
// obtained.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Allow personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> decided(listener))
                .setNegativeButton("Do not consent", (dialog, which) -> decided(listener))
                .show();
    }

    private void decided(OnConsentFormDismissedListener listener) {
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        listener.onConsentFormDismissed(null);
    }
}
