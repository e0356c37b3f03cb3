// Stand-in for the Mobile Ads SDK's MobileAds (ad service, not rebuilt): keeps what it is given.
// An ad unit id of the form ca-app-pub-<digits>/<digits> loads; any other fails. Load results
// are answered on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    private static Context applicationContext;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Null when the ad unit id loads, else the error a load of it gives.
     */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) return null;
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId);
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
