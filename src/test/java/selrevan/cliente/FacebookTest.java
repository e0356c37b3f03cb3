/*
 * Robolectric tests of the Facebook handler that MainActivity builds, checked through the strings
 * the shadowed FBDROID_dispatch records in Natives.calls and through what Robolectric's shadows
 * capture: started activities, dialogs and log lines. Each test starts from a logged-out
 * LoginManager and an empty calls list, then builds a fresh activity in start(), whose own
 * start-up may already dispatch. The expected strings pair code 1 with a connected status or a
 * JSON answer, and code 0 with a message such as User cancelled or NOTOKEN.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import selrevan.fb.Facebook;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.ShadowFacebook.class, Natives.ShadowFirebase.class, Natives.ShadowReview.class})
public class FacebookTest {

    // The dispatch expected for a logged-in user: code 1 and a JSON status whose authResponse
    // carries tok, the token that setToken installs.
    static final String CONNECTED = "FBDROID_dispatch 1 {\"status\":\"connected\",\"authResponse\":{\"accessToken\":\"tok\"}}";

    MainActivity activity;
    Facebook fb;

    @Before
    public void start() {
        // Clears any current token a previous test may have set, so every test begins logged out.
        LoginManager.getInstance().logOut();
        // Cleared before building, so that only dispatches from this activity's start-up remain;
        // startUpLoginStatus relies on that.
        Natives.calls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fb = activity.fbHandler;
    }

    static void setToken() {
        // Installs a token named tok that expires one hour (3600_000 ms) from now, so the handler
        // sees a valid session.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", System.currentTimeMillis() + 3600_000));
    }

    @Test
    public void startUpLoginStatus() {
        // Without a token, the start-up made in start() is expected to report a cancelled login
        // with code 0.
        assertEquals(Arrays.asList("FBDROID_dispatch 0 User cancelled"), Natives.calls);
        setToken();
        Natives.calls.clear();
        // A second activity built while a token is set must report CONNECTED instead, so the
        // start-up check reads the current token each time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList(CONNECTED), Natives.calls);
    }

    @Test
    public void initChecksToken() {
        Natives.calls.clear();
        // FBW_Init without a token should dispatch NOTOKEN; after setToken the same call should
        // dispatch CONNECTED, and neither call may open a login screen.
        fb.FBW_Init();
        setToken();
        fb.FBW_Init();
        assertEquals(Arrays.asList("FBDROID_dispatch 0 NOTOKEN", CONNECTED), Natives.calls);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // Starts a login for two permissions and returns the login activity that was launched; the
    // comma-separated string must reach the intent as a list of two entries. Clearing calls
    // afterwards leaves only what the result delivery dispatches.
    ShadowActivity.IntentForResult login() {
        fb.FBW_Login("public_profile,email");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList("public_profile", "email"),
                login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        Natives.calls.clear();
        return login;
    }

    @Test
    public void loginSuccessCancelAndError() {
        ShadowActivity.IntentForResult screen = login();
        // RESULT_OK with a token extra should dispatch CONNECTED and make tok readable through
        // FBW_getAccessToken.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tok"));
        assertEquals(Arrays.asList(CONNECTED), Natives.calls);
        assertEquals("tok", fb.FBW_getAccessToken());

        // Logs out first, so the next login starts without a session.
        fb.FBW_Logout();
        screen = login();
        // A cancelled result carries no data and should report User cancelled with code 0.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("FBDROID_dispatch 0 User cancelled"), Natives.calls);

        screen = login();
        // A token installed while the login screen is open must not rescue an OK result whose
        // intent has no token: exactly one code 0 dispatch is expected, and the token afterwards
        // reads as the empty string.
        setToken();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, Natives.calls.size());
        assertTrue(Natives.calls.get(0).startsWith("FBDROID_dispatch 0 "));
        assertEquals("", fb.FBW_getAccessToken());
    }

    @Test
    public void logoutClearsToken() {
        setToken();
        // FBW_getAccessToken gives the current token string, and after logout the empty string
        // rather than null.
        assertEquals("tok", fb.FBW_getAccessToken());
        fb.FBW_Logout();
        assertEquals("", fb.FBW_getAccessToken());
    }

    @Test
    public void inviteShowsMessage() {
        // The invite text is expected as the message of the latest alert dialog.
        fb.FBW_Invite("Play truco with me");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play truco with me", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void apiParsesPathAndParameters() throws Exception {
        Natives.calls.clear();
        // The request uses /?/ to split the path from the parameters, /&/ between parameters and
        // /=/ between name and value; without a token the answer should be a code 0 failure.
        fb.FBW_Api("me/?/fields/=/id,name/&/limit/=/5/&/dropped/&/q/=/a/=/b");
        // Runs the tasks queued on the main looper; the answer is read only after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Natives.calls.get(0).startsWith("FBDROID_dispatch 0 "));
        setToken();
        Natives.calls.clear();
        fb.FBW_Api("me/?/fields/=/id,name/&/limit/=/5/&/dropped/&/q/=/a/=/b");
        shadowOf(Looper.getMainLooper()).idle();
        // With a token, the answer after the code 1 prefix is parsed as JSON.
        JSONObject answer = new JSONObject(Natives.calls.get(0).substring("FBDROID_dispatch 1 ".length()));
        assertEquals("me", answer.getString("path"));
        assertEquals("id,name", answer.getString("fields"));
        assertEquals("5", answer.getString("limit"));
        assertEquals("a/=/b", answer.getString("q"));
        // The four keys show the parsing rules: the path is me, fields and limit keep their
        // values, dropped has no /=/ and is left out, and q keeps everything after its first /=/
        // as a/=/b.
        assertEquals(4, answer.length());
    }

    @Test
    public void shareDownloadsHttpsImage() throws Exception {
        File keystore = File.createTempFile("share", ".p12");
        keystore.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "share", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret1", "-validity", "2")
                .inheritIO().start();
        // keytool must exit with 0, or the test fails here.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret1".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the key source for the server and the trust source for the client, so
        // the self-signed certificate is accepted.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG, all black, is the image the server returns.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/rank.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        javax.net.ssl.SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Swaps the process-wide default socket factory, so HttpsURLConnection connections that
        // use the default trust the test certificate; the finally block restores the old factory
        // for other tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/rank.png";
            fb.FBW_Share(url, "my ranking");
            // Read without idling the looper, so the download and the chooser must complete within
            // FBW_Share.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The chooser's wrapped intent must carry a content URI of the cached JPEG, its MIME
            // type and the text, and the file under the cache dir must not be empty.
            assertEquals("content://selrevan.cliente.provider/images/ranking_image.jpg", stream.toString());
            assertEquals("image/jpeg", share.getType());
            assertEquals("my ranking", share.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(new File(activity.getCacheDir(), "images/ranking_image.jpg").length() > 0);

            // The same URL over plain http must start nothing.
            fb.FBW_Share(url.replace("https:", "http:"), "my ranking");
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(saved);
            server.stop(0);
            keystore.delete();
        }
    }

    List<String> events() {
        // Messages logged under the AppEventsLogger tag, from which the tests read the events that
        // were sent.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void firstEventIsPurchaseInEuro() {
        // Slots are handed out from 0; the event name and its parameters are then set by index on
        // the slot.
        int evt = fb.FBW_NewEvent();
        assertEquals(0, evt);
        fb.FBW_setEventName(evt, 0);
        fb.FBW_setEventParam(evt, 0, "EUR");
        fb.FBW_setEventParam(evt, 1, 4.5);
        fb.FBW_setEventParam(evt, 3, "gold");
        // As the expected log shows, parameter 0 is the currency, 1 the value and 3 a content id;
        // index 9 must leave no trace.
        fb.FBW_setEventParam(evt, 9, "ignored");
        fb.FBW_sendEvent(evt);
        // The log line gives the name, the value, the currency, then the remaining parameters in
        // braces.
        assertEquals(Arrays.asList("fb_mobile_purchase 4.5 EUR {fb_content_id=gold}"), events());
        // Sending frees slot 0 again.
        assertEquals(0, fb.FBW_NewEvent());
    }

    @Test
    public void abortedSlotIsReusedAndCheckoutSent() {
        int first = fb.FBW_NewEvent();
        int second = fb.FBW_NewEvent();
        int third = fb.FBW_NewEvent();
        // Aborting the middle slot frees it for the next NewEvent, while the other two stay taken.
        fb.FBW_abortEvent(second);
        assertEquals(second, fb.FBW_NewEvent());
        fb.FBW_setEventName(third, 1);
        fb.FBW_setEventParam(third, 1, 2.0);
        fb.FBW_setEventParam(third, 5, 3.0);
        fb.FBW_sendEvent(third);
        fb.FBW_setEventName(first, 2);
        fb.FBW_sendEvent(first);
        // Name 1 with value 2.0 and parameter 5 gives an initiated checkout with fb_num_items=3.0;
        // name 2 with nothing set logs a value of 0.0 and empty braces, with no currency.
        assertEquals(Arrays.asList("fb_mobile_initiated_checkout 2.0 {fb_num_items=3.0}", "fb_mobile_spent_credits 0.0 {}"), events());
    }
}
