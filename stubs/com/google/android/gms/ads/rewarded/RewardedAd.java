// Stand-in for the Mobile Ads SDK's RewardedAd, shown as a plain full-screen dialog; closing it
// earns the reward, then dismisses the ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    private ServerSideVerificationOptions serverSideVerificationOptions;

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, new RewardedAd(adUnitId), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        showAd(activity, () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
