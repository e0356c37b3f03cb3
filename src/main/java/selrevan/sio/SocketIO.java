package selrevan.sio;

import android.app.Activity;

/**
 * Socket handler of the activity; the activity tells it when it is destroyed.
 */
public class SocketIO {

    Activity spawner;

    public SocketIO(Activity _spawner){
        spawner = _spawner;
    }

    public void onDestroy(){
        spawner = null;
    }
}
