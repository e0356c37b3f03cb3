// Stand-in for the Facebook SDK's GameRequestDialog: shows the request's message in a plain
// dialog instead of Facebook's friend picker.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public static void show(Activity activity, GameRequestContent content) {
        new AlertDialog.Builder(activity)
                .setMessage(content.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
