/*
 * Robolectric test of the review prompt: asking shows the rating dialog once and stores
 * already_reviewed as 1, and a low rating with feedback text sends that text to the shadowed
 * REVIEW_feedback. Views inside the dialog are found by type with a depth-first search.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.ShadowFacebook.class, Natives.ShadowFirebase.class, Natives.ShadowReview.class})
public class ReviewTest {

    // Depth-first search that returns the first view of the given type, the view itself included,
    // or null when none matches.
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void askReviewOnceAndLowRatingFeedback() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Natives.calls.clear();
        activity.review.askReview();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RatingDialog.class, dialog.getClass());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("already_reviewed", 0));
        View content = dialog.getWindow().getDecorView();
        // Rating 2, then feedback text and submit; running the looper delivers the feedback
        // callback.
        find(content, RatingBar.class).setRating(2);
        find(content, EditText.class).setText("too slow");
        find(content, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("REVIEW_feedback too slow"), Natives.calls);
        assertFalse(dialog.isShowing());
        // A second ask must not open a new dialog.
        activity.review.askReview();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
