// Stand-in for the Mobile Ads SDK's AdView: a plain view of the banner's size; a load that
// succeeds counts as an impression and reports its value to the paid-event listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.getWidth() * density), adSize.getHeightInPixels(getContext()));
    }

    public void destroy() {
        // The stand-in holds no resources to release; a pending load still answers.
    }

    public void loadAd(AdRequest request) {
        final LoadAdError error = MobileAds.checkAdUnitId(adUnitId);
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (adListener != null) adListener.onAdFailedToLoad(error);
                } else if (onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(new AdValue(1000, "USD", AdValue.PRECISION_TYPE_ESTIMATED));
                }
            }
        });
    }
}
