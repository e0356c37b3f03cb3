// Stand-in for the rating dialog library (not served here): a title, a rating bar and, for a
// rating below the threshold, a feedback field whose text the submit button hands on. A rating at
// or above the threshold opens the app's store page.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Builds the dialog from platform views with fixed English texts; only the threshold and the
 * submit callback can be set, unlike the library, whose builder also sets texts and colours.
 */
public class RatingDialog extends Dialog {

    private final int threshold;
    private final Function1<String, Unit> onFormSubmit;

    private RatingDialog(Context context, int threshold, Function1<String, Unit> onFormSubmit) {
        super(context);
        this.threshold = threshold;
        this.onFormSubmit = onFormSubmit;
        Context c = getContext();
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(c);
        title.setId(R.id.dialog_rating_title);
        title.setText("How was your experience with us?");
        RatingBar ratingBar = new RatingBar(c);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        final EditText feedback = new EditText(c);
        feedback.setHint("Suggest us what went wrong and we'll work on it.");
        final Button submit = new Button(c);
        submit.setText("Submit");
        feedback.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating < threshold) {
                feedback.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            } else {
                openStore();
                dismiss();
            }
        });
        submit.setOnClickListener(v -> {
            if (onFormSubmit != null) onFormSubmit.invoke(feedback.getText().toString());
            dismiss();
        });
        layout.addView(title);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(feedback);
        layout.addView(submit);
        setContentView(layout);
    }

    private void openStore() {
        Context c = getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("RatingDialog", "No store app", e);
        }
    }

    public static class Builder {
        private final Context context;
        private int threshold = 3;
        private Function1<String, Unit> onFormSubmit;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder onRatingBarFormSubmit(Function1<String, Unit> onFormSubmit) {
            this.onFormSubmit = onFormSubmit;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, threshold, onFormSubmit);
        }
    }
}
