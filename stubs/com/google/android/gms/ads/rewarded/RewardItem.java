// Stand-in for the Mobile Ads SDK's RewardItem: what a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
