package selrevan.firebase;

import android.view.View;

/**
 * Puts a banner view on screen; Firebase hands each banner it creates to it.
 */
public interface AdMobPresenter {
    void presentBanner(View fbanner);
}
