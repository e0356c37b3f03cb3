// Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt): a token string,
// whether it has expired, and the app's current token.
package com.facebook;

public class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final long expires;

    /**
     * expires: the time, in milliseconds since the epoch, at which the token stops being valid.
     */
    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null && !current.isExpired();
    }

    /**
     * Answers with the current token while it is valid, else fails.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (isCurrentAccessTokenActive()) {
            callback.OnTokenRefreshed(current);
        } else {
            callback.OnTokenRefreshFailed(new FacebookException("No valid access token"));
        }
    }
}
