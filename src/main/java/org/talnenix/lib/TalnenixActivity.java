package org.talnenix.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Base activity of the game: loads the native libraries, lays out mLayout and runs the game's
 * native main on a thread of its own.
 */
public abstract class TalnenixActivity extends Activity {

    protected RelativeLayout mLayout;

    /**
     * Runs the main function of the given shared object; returns when the game ends.
     */
    public native void nativeRunMain(String library);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String lib : getLibraries()) {
            System.loadLibrary(lib);
        }
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
        final String library = getMainSharedObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                nativeRunMain(library);
            }
        }, "SDLThread").start();
    }

    /**
     * The native libraries to load, in order.
     */
    protected abstract String[] getLibraries();

    /**
     * The shared object that holds the game's main function.
     */
    protected abstract String getMainSharedObject();

    /**
     * Called by native code when a Java method that it called threw.
     */
    public void onJNIException(Throwable ex) {
        Log.e("SDL", "JNI exception", ex);
    }
}
