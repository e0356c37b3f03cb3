/*
 * Asks for a rating at most once, keeping a flag in the default shared preferences, and hands any
 * submitted feedback text to native code. The constructor runs the native init, and askReview
 * builds and shows the dialog on the UI thread.
 */
package selrevan.review;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;

import kotlin.Unit;

public class Review {

    /**
     * Used for the preferences, the UI thread and the dialog's context.
     */
    private Activity spawner;
    public Review(Activity activity){
        spawner=activity;
        REVIEW_init();
    }
    public native void REVIEW_init();
    public native void REVIEW_feedback(String feedback);

    public void askReview() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(spawner);
        // The flag is written before the dialog appears, so even a dismissed prompt counts and
        // later calls return early.
        int showedDialog = prefs.getInt("already_reviewed", 0);
        if (showedDialog==1){
            return;
        } else {
            prefs.edit().putInt("already_reviewed", 1).apply();
        }

        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RatingDialog ratingDialog =
                        new RatingDialog.Builder(spawner)
                                .threshold(3)
                                .onRatingBarFormSubmit(
                                        (feedback) -> {
                                            REVIEW_feedback(feedback);
                                            // The Kotlin callback type needs a Unit return.
                                            return Unit.INSTANCE;
                                        }).build();

                ratingDialog.show();
                // Looked up after show(), once the dialog's views exist.
                TextView title = ratingDialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_title);
                title.setMaxLines(2); // Text just fit max 2 lines
                // Text shrinks from 15sp to 10sp in 1sp steps until it fits.
                title.setAutoSizeTextTypeUniformWithConfiguration(10, 15, 1, TypedValue.COMPLEX_UNIT_SP);
            }
        });
    }
}
