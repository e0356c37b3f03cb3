/*
 * Adapts the Facebook SDK's token-refresh callback to two abstract methods: a refreshed token goes
 * to success and a refresh error to failure, so subclasses implement only those.
 */
package selrevan.fb;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

/**
 * Answer of AccessToken.refreshCurrentAccessTokenAsync: the current valid token, or the failure.
 */
public abstract class FBAccessTokenCallback implements AccessToken.AccessTokenRefreshCallback {

    public abstract void success(AccessToken accessToken);

    public abstract void failure(FacebookException exception);

    @Override
    public void OnTokenRefreshed(AccessToken accessToken) {
        success(accessToken);
    }

    @Override
    public void OnTokenRefreshFailed(FacebookException exception) {
        failure(exception);
    }
}
