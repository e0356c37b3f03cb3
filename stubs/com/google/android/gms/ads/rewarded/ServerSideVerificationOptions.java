// Stand-in for the Mobile Ads SDK's ServerSideVerificationOptions: the user to reward.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's getUserId and custom data.
 */
public class ServerSideVerificationOptions {

    private final String userId;

    private ServerSideVerificationOptions(String userId) {
        this.userId = userId;
    }

    public static class Builder {
        private String userId = "";

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(userId);
        }
    }
}
