// Stand-in for the Facebook SDK's FacebookSdk: keeps the options it is given.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static String[] dataProcessingOptions = new String[0];
    private static Context applicationContext;

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
