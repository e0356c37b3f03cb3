package selrevan.store;

import android.app.Activity;

/**
 * Store handler of the activity.
 */
public class Store {

    Activity spawner;

    public Store(Activity _spawner){
        spawner = _spawner;
    }
}
