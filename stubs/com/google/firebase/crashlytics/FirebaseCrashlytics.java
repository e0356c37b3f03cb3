// Stand-in for Firebase Crashlytics (crash reporting service, not rebuilt): keeps the custom keys
// and writes each recorded exception, with the keys, to the log under the tag
// "FirebaseCrashlytics" instead of sending it.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.TreeMap;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final TreeMap<String, String> customKeys = new TreeMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Non-fatal " + customKeys, throwable);
    }
}
