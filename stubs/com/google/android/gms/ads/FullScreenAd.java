// Part of the Mobile Ads SDK's stand-in: what interstitial and rewarded ads share. The ad is
// shown as a plain full-screen dialog; showing it reports the impression's value, and closing it
// dismisses the ad. An ad is shown once at most.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import java.util.function.Consumer;

public abstract class FullScreenAd {

    private final String adUnitId;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * beforeDismiss runs when the user closes the ad, before the dismissal is reported.
     */
    protected void showAd(Activity activity, final Runnable beforeDismiss) {
        final FullScreenContentCallback callback =
                fullScreenContentCallback != null ? fullScreenContentCallback : new FullScreenContentCallback() {};
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown"));
            return;
        }
        shown = true;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(activity);
        close.setText("Close ad " + adUnitId);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(close);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            if (beforeDismiss != null) beforeDismiss.run();
            callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        callback.onAdShowedFullScreenContent();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(5000, "USD", AdValue.PRECISION_TYPE_ESTIMATED));
        }
    }

    /**
     * Answers a load on the main looper: the ad when its id loads, else the error.
     */
    protected static <T extends FullScreenAd> void answerLoad(String adUnitId, T ad, Consumer<T> loaded,
            Consumer<LoadAdError> failed) {
        final LoadAdError error = MobileAds.checkAdUnitId(adUnitId);
        MobileAds.post(() -> {
            if (error == null) loaded.accept(ad);
            else failed.accept(error);
        });
    }
}
