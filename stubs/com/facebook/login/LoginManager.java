// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt). The login screen
// is asked for with startActivityForResult; its result, handed back through the CallbackManager,
// carries the token in the extra EXTRA_ACCESS_TOKEN and its lifetime in EXTRA_EXPIRES_IN.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onError(new FacebookException("Login failed: no access token"));
                    return true;
                }
                long expiresIn = data.getLongExtra(EXTRA_EXPIRES_IN, 60L * 24 * 3600);
                AccessToken accessToken = new AccessToken(token, System.currentTimeMillis() + expiresIn * 1000);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the current token is cleared here; the real SDK's logOut also clears the current
     * profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * This stub only checks the current token, while the real SDK asks the Facebook app on the
     * device for the user's login status.
     */
    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        if (AccessToken.isCurrentAccessTokenActive()) {
            callback.onCompleted(AccessToken.getCurrentAccessToken());
        } else {
            callback.onFailure();
        }
    }
}
