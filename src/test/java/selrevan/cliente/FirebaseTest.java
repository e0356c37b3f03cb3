/*
 * Robolectric tests of the ads and crash-report handler that MainActivity builds, driven through
 * its public methods. They check the results through Robolectric's dialog and log shadows, the
 * AdViews added beside the splash, the gad_rdp preference and the native callbacks recorded in
 * Natives.calls. Most tests first accept the consent dialog, and work queued on the main looper
 * only takes effect after idle() runs it.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selrevan.firebase.Firebase;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.ShadowFacebook.class, Natives.ShadowFirebase.class, Natives.ShadowReview.class})
public class FirebaseTest {

    // Ad unit ids for the landscape banner, the portrait banner and the full-screen ads; an id
    // like not-an-ad-unit is used below as one that fails to load.
    static final String LAND = "ca-app-pub-1/10";
    static final String PORT = "ca-app-pub-1/20";
    static final String AD = "ca-app-pub-1/30";

    MainActivity activity;
    Firebase firebase;

    @Before
    public void start() {
        Natives.calls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        firebase = activity.firebaseHandler;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int gadRdp() {
        // Reads gad_rdp from the default preferences; -1 means the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1);
    }

    void consent() {
        // The consent form must be the latest alert dialog, titled Consent; after the positive
        // button is clicked, the looper runs so that work waiting on consent can go ahead.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Consent", shadowOf(form).getTitle().toString());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    List<AdView> banners() {
        // Banners are expected in the layout that holds the splash, so its AdView children are
        // collected.
        ViewGroup layout = (ViewGroup) activity.splash.getParent();
        List<AdView> banners = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) banners.add((AdView) layout.getChildAt(i));
        }
        return banners;
    }

    void dismissLatestAd() {
        // Closing the ad's dialog and running the looper delivers the close callbacks.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    @Test
    public void consentGatesBanners() {
        // Before consent, gad_rdp is expected to be 1 and loaded banners are held back; after
        // consent it becomes 0 and both banners appear, hidden as GONE until shown.
        assertEquals(1, gadRdp());
        assertTrue(firebase.hasConsentForm());
        firebase.loadBanner(LAND, PORT);
        idle();
        assertTrue(banners().isEmpty());
        consent();
        assertEquals(0, gadRdp());
        assertTrue(firebase.hasConsentForm());
        List<AdView> banners = banners();
        assertEquals(2, banners.size());
        for (AdView banner : banners) assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void showHideAndFailedBanner() {
        consent();
        firebase.loadBanner(LAND, PORT);
        idle();
        Natives.calls.clear();
        // showBanner(true) shows only the first, landscape banner and reports both heights in
        // pixels; the landscape one must be taller, and the portrait one at least 50 px.
        firebase.showBanner(true);
        AdView landscape = banners().get(0);
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals(View.GONE, banners().get(1).getVisibility());
        int lheight = landscape.getAdSize().getHeightInPixels(activity);
        int pheight = banners().get(1).getAdSize().getHeightInPixels(activity);
        assertTrue(lheight > pheight && pheight >= 50);
        assertEquals(Arrays.asList("Firebase_bannerSize " + lheight + " " + pheight), Natives.calls);
        Natives.calls.clear();
        firebase.hideBanner();
        // Hiding reports 0 for both heights.
        assertEquals(Arrays.asList("Firebase_bannerSize 0 0"), Natives.calls);

        // A portrait id that cannot load leaves one banner, and the last size report keeps the
        // landscape height with 0 for portrait.
        firebase.loadBanner(LAND, "not-an-ad-unit");
        idle();
        assertEquals(1, banners().size());
        // Only size reports are kept, so that the last one can be checked.
        Natives.calls.removeIf(call -> !call.startsWith("Firebase_bannerSize"));
        assertEquals("Firebase_bannerSize " + lheight + " 0", Natives.calls.get(Natives.calls.size() - 1));

        firebase.loadBanner(LAND, "not-an-ad-unit");
        // Loading again while the consent status is checked again must not add a second banner.
        firebase.updateConsentStatus();
        idle();
        assertEquals(1, banners().size());
    }

    @Test
    public void interstitialShowsOnceAndReportsPaidEvent() {
        consent();
        firebase.loadInterstitial(AD);
        idle();
        Natives.calls.clear();
        firebase.showInterstitial();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        dismissLatestAd();
        // Dismissing the ad reports a paid event in USD for the unit, then an ad-shown callback
        // with false for not rewarded; a second show opens no new dialog.
        assertEquals(Arrays.asList("Firebase_OnPaidEvent USD " + AD, "Firebase_OnAdShown false"), Natives.calls);
        firebase.showInterstitial();
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rewardedNeedsUserAndReloads() {
        consent();
        firebase.loadRewarded(AD, "");
        idle();
        // A rewarded ad loaded with an empty user id is not expected to be ready, while one loaded
        // with a user id is; after it is shown and dismissed it must be ready again.
        assertFalse(firebase.isVideoReady());
        firebase.loadRewarded(AD, "user-1");
        idle();
        assertTrue(firebase.isVideoReady());
        firebase.showRewarded();
        dismissLatestAd();
        assertTrue(Natives.calls.contains("Firebase_OnAdShown true"));
        assertTrue(firebase.isVideoReady());
    }

    @Test
    public void rewardedWithoutAdSwallowsNextInterstitial() {
        consent();
        firebase.loadInterstitial(AD);
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        // Showing a rewarded ad when none is loaded opens nothing and also makes the next
        // showInterstitial open nothing; only the call after that shows the interstitial.
        firebase.showRewarded();
        firebase.showInterstitial();
        assertSame(before, ShadowDialog.getLatestDialog());
        firebase.showInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void crashReports() throws Exception {
        RuntimeException ex = new RuntimeException("lost hand");
        firebase.setCustomKey("table", "42");
        // A recorded exception is expected in the Crashlytics log entry as the same object, with
        // the custom keys, such as table=42, in its message.
        Firebase.recordException(ex);
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0);
        assertSame(ex, report.throwable);
        assertTrue(report.msg.contains("table=42"));
        // TestCrash is found with getDeclaredMethod and made accessible; its exception arrives
        // wrapped in InvocationTargetException, and the AssertionError fails the test if the call
        // returns normally.
        Method testCrash = Firebase.class.getDeclaredMethod("TestCrash");
        testCrash.setAccessible(true);
        try {
            testCrash.invoke(firebase);
            throw new AssertionError("TestCrash did not throw");
        } catch (InvocationTargetException e) {
            assertEquals("Forced Test Crash", e.getCause().getMessage());
        }
    }
}
