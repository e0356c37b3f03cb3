/*
 * Bridges the Facebook SDK to native code. Results go back through FBDROID_dispatch: code 1 with a
 * JSON auth string or raw Graph response on success, or code 0 with a message on failure. The
 * constructor posts SDK setup to the UI thread, where FBDROIDSetup registers the login callback,
 * creates the event logger and asks for the stored login status. FBW_Init, FBW_Login, FBW_Logout,
 * FBW_Invite and FBW_Api post their SDK work the same way, while FBW_Share and the event methods
 * run on the caller's thread. Analytics events are built in a slot list: FBW_NewEvent hands out an
 * index, setters fill its Bundle, and FBW_sendEvent or FBW_abortEvent frees it.
 */
package selrevan.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

import javax.net.ssl.HttpsURLConnection;

public class Facebook {

    /**
     * Activity used as the SDK context and for posting work to the UI thread.
     */
    Activity spawner;
    /**
     * Null until the posted setup runs; onActivityResult checks for that.
     */
    CallbackManager FBLoginCBManager;
    /**
     * Created in FBDROIDSetup, so events can only be sent once the constructor's posted setup has
     * run.
     */
    AppEventsLogger  logger;
    /**
     * Lowest index in events that may be free; every slot below it holds a Bundle. FBW_NewEvent
     * keeps this by advancing past filled slots, and abort and send keep it by lowering it to any
     * slot they free.
     */
    private int lastEvent;
    /**
     * Event slots indexed by the handle returned from FBW_NewEvent; null marks a free slot, and
     * the list never shrinks.
     */
    private ArrayList<Bundle> events;


    /**
     * Implemented in native code; receives 1 with a success payload or 0 with a failure text.
     */
    public native void FBDROID_dispatch(
            int code,
            String msg
    );

    public native void FBDROID_init();


    public Facebook(Activity _spawner){
        spawner = _spawner;
        lastEvent = 0;
        events = new ArrayList<Bundle>();
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e("SDL", "FB WILL INIT");
                FacebookSdk.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                FacebookSdk.sdkInitialize(spawner);
                FBDROIDSetup();
                Log.e("SDL", "FB DID INIT");
            }
        });
    }


    /**
     * Returns the current token string, or "" when there is none or it has expired.
     */
    public String FBW_getAccessToken(){
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null && !token.isExpired()) return token.getToken();
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(FBLoginCBManager != null)
            FBLoginCBManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Wraps the token in a JSON object and dispatches it with code 1; token abc gives
     * {"status":"connected","authResponse":{"accessToken":"abc"}}.
     */
    public void FBLoginSuccess(String token){
        String msg = "{\"status\":\"connected\",\"authResponse\":{\"accessToken\":\"" + token + "\"}}";
        FBDROID_dispatch(1, msg);
    }


    /**
     * Runs on the UI thread from the constructor, with native init first. The login callback is
     * registered on the callback manager here, and logins started by FBW_Login reach it later
     * through onActivityResult.
     */
    protected void FBDROIDSetup()
    {
        FBDROID_init();
        FBLoginCBManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(FBLoginCBManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("SDL", "FBLoginCBManager::onSuccess");
                FBLoginSuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.e("SDL", "LoginManager::onCancel");
                FBDROID_dispatch(0, "User cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Log.e("SDL", "LoginManager::onError " + exception.toString());
                // A failed login also clears the stored login. It then reports the message with
                // code 0, or "EMPTY Exception" when the exception has none.
                LoginManager.getInstance().logOut();
                String msg = exception.getLocalizedMessage();
                if(msg == null) msg = "EMPTY Exception";
                FBDROID_dispatch(0, msg);
            }
        });
        logger =  AppEventsLogger.newLogger(spawner);
        // Reports a stored login at startup. A found token is dispatched like a fresh login, no
        // stored login is reported as "User cancelled", and an error reports nothing.
        loginManager.retrieveLoginStatus(spawner, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                FBLoginSuccess(accessToken.getToken());
            }

            @Override
            public void onFailure() {
                FBDROID_dispatch(0, "User cancelled");
            }

            @Override
            public void onError(Exception e) {}
        });
        Log.e("SDL", "FB DID SETUP");
    }


    /**
     * Refreshes the current token. Success dispatches it like a login; failure dispatches code 0
     * with "NOTOKEN" and starts no login.
     */
    public void FBW_Init(){
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e("SDL", "FB WILL CHECK");
                AccessToken.refreshCurrentAccessTokenAsync(new FBAccessTokenCallback() {
                    @Override
                    public void success(AccessToken accessToken){
                        Log.e("SDL", "FB CHECK OK");
                        FBLoginSuccess(accessToken.getToken());
                    }
                    @Override
                    public void failure(FacebookException exception){
                        Log.e("SDL", "FB CHECK FAIL");
                        FBDROID_dispatch(0, "NOTOKEN");
                    }
                });
            }
        });
    }

    /**
     * Tries a silent token refresh first and falls back to an interactive login only when it
     * fails.
     */
    public void FBW_Login(String permissions){
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e("SDL","FB WILL CHECK");               
                AccessToken.refreshCurrentAccessTokenAsync(new FBAccessTokenCallback() {
                      @Override
                      public void success(AccessToken accessToken){
                           Log.e("SDL","FB CHECK OK");
                           FBLoginSuccess(accessToken.getToken());
                      }
                      @Override
                      public void failure(FacebookException exception){
                           Log.e("SDL","FB CHECK FAIL, WILL LOGIN");
                           // Permissions come as one comma-separated string, so
                           // "public_profile,email" requests two. The login's outcome arrives
                           // later through onActivityResult and the registered callback.
                           LoginManager.getInstance().logInWithReadPermissions(spawner, Arrays.asList( permissions.split(",")));
                      }
                });
            }
        });
    }

    public void FBW_Logout(){
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e("SDL", "Will Logout");
                // Clears the login without dispatching anything to native code.
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Opens the game request dialog with the given text as its message; no result is dispatched.
     */
    public void FBW_Invite(final String _invite){
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e("SDL", "Will invite " + _invite);
                GameRequestContent data =
                        (new GameRequestContent.Builder())
                                .setMessage(_invite)
                                .build();
                GameRequestDialog.show(spawner, data);

            }
        });
    }

    /**
     * Runs a Graph request with the current token. spath holds the path and parameters, split by
     * the literal markers "/?/", "/&/" and "/=/": "me/?/fields/=/id,name/&/limit/=/5" gives path
     * "me" with fields=id,name and limit=5.
     */
    public void FBW_Api(String spath){
        spawner.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e("SDL", "Will api " + spath);
                final GraphRequest request = new GraphRequest();
                {
                    request.setAccessToken(AccessToken.getCurrentAccessToken());
                    request.setCallback(new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.e("SDL", "Will answer " + response.getError());
                            String resp = response.getRawResponse();
                            if(resp == null)resp = "EMPTY RESPONSE";
                            // Code 1 when the response has no error, else 0. The raw body is sent
                            // either way, or "EMPTY RESPONSE" when there is none.
                            FBDROID_dispatch(response.getError() == null ? 1 : 0, resp);
                        }
                    });
                }
                Bundle parms = new Bundle();
                {
                    // split takes a regex, so the question mark is escaped; the limit 2 keeps any
                    // later "/?/" inside the parameter part.
                    String[] tks = spath.split("/\\?/", 2);
                    String[] data = new String[0];
                    request.setGraphPath(tks[0]);
                    if(tks.length > 1) data = tks[1].split("/&/");
                    for(int i = 0; i < data.length; ++i){
                        String[] tinfo = data[i].split("/=/", 2);
                        // A piece without "/=/" is dropped; the limit 2 keeps any later "/=/"
                        // inside the value.
                        if(tinfo.length == 2) parms.putString(tinfo[0], tinfo[1]);
                    }
                }
                request.setParameters(parms);
                request.executeAsync();
            }
        });
    }

    /**
     * Downloads the image and re-encodes it as JPEG at quality 100 into images/ranking_image.jpg
     * in the cache directory, replacing the previous one. It then offers the image through a
     * chooser with msg as its text. Any exception is logged, and nothing is shared.
     */
    public void FBW_Share(String _image_url, String msg){
        Log.e("SDL","WILL SHARE");
        Uri contentUri = null;
        try {
            URL url = new URL(_image_url);
            // The cast needs an HTTPS URL; any other connection type throws ClassCastException,
            // which the catch below turns into a failed share.
            HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            if (connection == null)
            {
                Log.e("SDL", "Failed to open conncetion");
                return;
            }
            InputStream in = connection.getInputStream();
            Bitmap bmap = BitmapFactory.decodeStream(in);
            in.close();
            // Save the image to a file
            File imagesFolder = new File(spawner.getCacheDir(), "images");
            imagesFolder.mkdir(); // Ensure the directory exists
            if (!imagesFolder.exists() ||!imagesFolder.canWrite()){
                // The directory is not accessible, then bail
                Log.e("SDL", "No storage available for saving the image");
                return;
            }
            File image = new File(imagesFolder, "ranking_image.jpg");
            FileOutputStream stream = new FileOutputStream(image);
            try {
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
            connection.disconnect();
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for the app that can serve this cache folder.
            contentUri = FileProvider.getUriForFile(spawner,spawner.getPackageName() + ".provider", image);
        }catch(Exception e){
            Log.e("SDL", e.toString());
        }
        if(contentUri == null){
            Log.e("SDL","SHARE FAIL");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        // The read grant lets the chosen app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        spawner.startActivity(Intent.createChooser(intent, "share with"));
    }

	/*** EVENTS PROTOCOL IMPLEMENTATION ******************************************************************************************/
    /*****************************************************************************************************************************/

    protected String getParamName(int p){
        // Maps native parameter codes 0 to 6 to Bundle keys. Code 1 maps to the internal value key
        // that FBW_sendEvent pulls out, and any other code gives "", so the setters ignore it.
        switch(p){
            case 0: return "fb_currency";
            case 1: return "__EVENT__VALUE__";
            case 2: return "fb_content";
            case 3: return "fb_content_id";
            case 4: return "fb_content_type";
            case 5: return "fb_num_items";
            case 6: return "fb_payment_info_available";

        }
        return "";
    }

    /**
     * Reuses the lowest free slot or appends one. Starting empty, two calls return 0 and 1; after
     * event 0 is sent, lastEvent drops back to 0 and the next call returns 0 again.
     */
    public int FBW_NewEvent(){
        while(lastEvent < events.size() && events.get(lastEvent) != null) lastEvent++;
        if(lastEvent == events.size()) events.add(null);
        events.set(lastEvent, new Bundle());
        return lastEvent;
    }

    /**
     * Out-of-range or free handles are ignored here and in the other event methods.
     */
    public void FBW_setEventName(int evt, int name){
        if(evt >= 0 && evt < events.size() && events.get(evt) != null)
            events.get(evt).putInt("__EVENT__NAME__", name);
    }

    /**
     * Frees the slot without logging and lowers lastEvent so the slot is reused.
     */
    public void FBW_abortEvent(int evt){
        if(evt >= 0 && evt < events.size() && events.get(evt) != null){
            events.set(evt, null);
            if(lastEvent > evt) lastEvent = evt;
        }
    };

    /**
     * The String and double overloads store under the same key, so a later call for the same code
     * replaces the earlier value.
     */
    public void FBW_setEventParam(int evt, int name, String val){
        if(evt >= 0 && evt < events.size() && events.get(evt) != null){
            String vname = getParamName(name);
            if(!vname.equals("")) events.get(evt).putString(vname, val);
        }
    };

    public void FBW_setEventParam(int evt, int name, double val){
        if(evt >= 0 && evt < events.size() && events.get(evt) != null){
            String vname = getParamName(name);
            if(!vname.equals("")) events.get(evt).putDouble(vname, val);
        }
    };

    /**
     * Takes the name (-1 if never set) and the value (0 if never set) out of the Bundle, so only
     * the remaining parameters are logged. Name 0 logs a purchase in fb_currency, default "USD",
     * with that key removed. Name 1 logs an initiated checkout, 2 logs spent credits, and any
     * other name logs nothing. The slot is freed in every case.
     */
    public void FBW_sendEvent(int evt){
        if(evt >= 0 && evt < events.size() && events.get(evt) != null){
            int name = events.get(evt).getInt("__EVENT__NAME__", -1);
            events.get(evt).remove("__EVENT__NAME__");
            double value = events.get(evt).getDouble("__EVENT__VALUE__", 0);
            events.get(evt).remove("__EVENT__VALUE__");
            switch(name){
                case 0:
                    String currency = events.get(evt).getString("fb_currency", "USD");
                    events.get(evt).remove("fb_currency");
                    logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), events.get(evt));
                    break;
                case 1:
                    logger.logEvent("fb_mobile_initiated_checkout", value, events.get(evt));
                    break;
                case 2:
                    logger.logEvent("fb_mobile_spent_credits", value, events.get(evt));
                    break;
            }
            events.set(evt, null);
            if(lastEvent > evt)lastEvent = evt;
        }
    };

}
