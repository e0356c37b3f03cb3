package selrevan.googlelogin;

import android.app.Activity;
import android.content.Intent;

/**
 * Google login handler of the activity, built with the app's Google API key.
 */
public class GoogleLogin {

    Activity spawner;
    String apiKey;

    public GoogleLogin(Activity _spawner, String _apiKey){
        spawner = _spawner;
        apiKey = _apiKey;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
