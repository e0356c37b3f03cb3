// Stand-in for the Mobile Ads SDK's AdSize: anchored adaptive banners are as wide as asked,
// with a height in dp of an eighth of the width, between 50 and 90.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    private static AdSize anchored(int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return anchored(width);
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return anchored(width);
    }
}
