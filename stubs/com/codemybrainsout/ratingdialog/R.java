// Part of the rating dialog's stand-in: the ids of its views (none collides with the app's).
package com.codemybrainsout.ratingdialog;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int dialog_rating_title = 0x7f0a0300;

        private id() {
        }
    }
}
