// Stand-in for the Mobile Ads SDK's AdListener: told when a banner fails to load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
