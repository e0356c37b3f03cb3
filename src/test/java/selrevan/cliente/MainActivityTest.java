/*
 * Robolectric tests of MainActivity's start-up, deep-link handling, layout helpers, orientation
 * lock, system bars, default language and lifecycle hooks. Native callbacks and SocketIO.onDestroy
 * are shadowed through Natives, so calls is cleared before each test. Each test builds its own
 * activity, some with a VIEW intent for a deep link.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPhoneWindow;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.ShadowFacebook.class, Natives.ShadowFirebase.class, Natives.ShadowReview.class, Natives.ShadowSocketIO.class})
public class MainActivityTest {

    static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("game://table/42"));

    @Before
    public void clear() {
        Natives.calls.clear();
    }

    @Test
    public void startShowsSplashBuildsHandlersAndKeepsLinkOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LINK).setup().get();
        assertNotNull(activity.splash);
        assertTrue(activity.splash.getParent() instanceof RelativeLayout);
        assertNotNull(activity.fbHandler);
        assertNotNull(activity.sioHandler);
        assertNotNull(activity.firebaseHandler);
        assertNotNull(activity.store);
        assertNotNull(activity.review);
        assertNotNull(activity.gauth);
        // popIntentData hands the link over once: table/42 first, then the empty string.
        assertEquals("table/42", activity.popIntentData());
        assertEquals("", activity.popIntentData());
    }

    @Test
    public void savedMainLinkIsNotKept() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, LINK).setup().get();
        // After saveMainIntent and a pop, a new activity started with the same link is expected to
        // get nothing, so what was saved outlives the first activity.
        first.saveMainIntent();
        first.popIntentData();
        MainActivity second = Robolectric.buildActivity(MainActivity.class, LINK).setup().get();
        assertEquals("", second.popIntentData());
    }

    @Test
    public void removeSplashTwice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) activity.splash.getParent();
        View splash = activity.splash;
        activity.removeSplash();
        // A second removal must not fail; the field ends as null and the view is out of its
        // parent.
        activity.removeSplash();
        assertNull(activity.splash);
        assertEquals(-1, layout.indexOfChild(splash));
    }

    @Test
    public void presentBannerAtTopCentre() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = new View(activity);
        // A presented banner joins the splash's parent with rules that align it to the top and
        // centre it horizontally.
        activity.presentBanner(banner);
        assertSame(activity.splash.getParent(), banner.getParent());
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    public void lockLandscapeFollowsRotation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.lockLandscape(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        activity.lockLandscape(true);
        // With rotation 0, the landscape lock asks for LANDSCAPE; with the display at ROTATION_270
        // it asks for REVERSE_LANDSCAPE, and false unlocks to UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        activity.lockLandscape(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void invalidateLayoutHidesSystemBars() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.invalidateLayout();
        // After the queued work runs, the window must no longer fit system windows, status and
        // navigation bars must be requested hidden, and a swipe shows them transiently.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ShadowPhoneWindow) shadowOf(activity.getWindow())).getDecorFitsSystemWindows());
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        assertEquals(0, controller.getRequestedVisibleTypes() & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    }

    @Test
    public void defaultLanguage() {
        Locale saved = Locale.getDefault();
        try {
            // The default locale is process-wide, so it is restored in finally; es_AR should give
            // the bare language code es.
            Locale.setDefault(new Locale("es", "AR"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("es", activity.defaultLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void jniExceptionReachesCrashlytics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RuntimeException ex = new RuntimeException("from a JNI call");
        activity.onJNIException(ex);
        // The throwable is expected in a Crashlytics log entry, matched by identity.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.throwable == ex));
    }

    @Test
    public void destroyReachesSocketHandler() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The full pause, stop and destroy sequence must reach SocketIO.onDestroy, which the
        // shadow records instead of running.
        controller.pause().stop().destroy();
        assertTrue(Natives.calls.contains("SocketIO.onDestroy"));
    }
}
