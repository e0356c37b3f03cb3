/*
 * Robolectric shadows that replace methods of Facebook, Firebase, Review and SocketIO with ones
 * that append a readable string to the shared calls list, so tests can assert which calls happened
 * and in what order.
 */
package selrevan.cliente;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import selrevan.fb.Facebook;
import selrevan.firebase.Firebase;
import selrevan.review.Review;
import selrevan.sio.SocketIO;

/**
 * Shadows of the native methods: each call that Java makes into native code is kept in calls.
 */
public class Natives {

    /**
     * Static, so it is shared across tests; the tests clear it before use.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implements(Facebook.class)
    public static class ShadowFacebook {
        @Implementation
        public void FBDROID_dispatch(int code, String msg) {
            calls.add("FBDROID_dispatch " + code + " " + msg);
        }
    }

    @Implements(Firebase.class)
    public static class ShadowFirebase {
        @Implementation
        public void Firebase_bannerSize(int lheight, int pheight) {
            calls.add("Firebase_bannerSize " + lheight + " " + pheight);
        }

        @Implementation
        public void Firebase_OnAdShown(boolean isRewarded) {
            calls.add("Firebase_OnAdShown " + isRewarded);
        }

        @Implementation
        public void Firebase_OnPaidEvent(long valueMicros, String currencyCode, int precisionType, String adUnitId) {
            // Only the currency and the ad unit are recorded; the value and the precision are
            // dropped, so tests cannot check them.
            calls.add("Firebase_OnPaidEvent " + currencyCode + " " + adUnitId);
        }
    }

    @Implements(Review.class)
    public static class ShadowReview {
        @Implementation
        public void REVIEW_feedback(String feedback) {
            calls.add("REVIEW_feedback " + feedback);
        }
    }

    @Implements(SocketIO.class)
    public static class ShadowSocketIO {
        @Implementation
        public void onDestroy() {
            calls.add("SocketIO.onDestroy");
        }
    }
}
