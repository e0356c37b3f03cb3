// Stand-in for the User Messaging Platform's ConsentDebugSettings. This device is a test device
// when its hashed id, the MD5 of ANDROID_ID in upper-case hex, is among the test device ids.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {

    /**
     * Only the disabled and EEA geographies are defined here, while the platform also defines a
     * geography outside the EEA.
     */
    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    private final int debugGeography;
    private final boolean testDevice;

    private ConsentDebugSettings(int debugGeography, boolean testDevice) {
        this.debugGeography = debugGeography;
        this.testDevice = testDevice;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public static class Builder {
        private final Context context;
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, testDeviceHashedIds.contains(hashedDeviceId()));
        }

        private String hashedDeviceId() {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] md5 = MessageDigest.getInstance("MD5")
                        .digest((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8));
                return String.format("%032X", new BigInteger(1, md5));
            } catch (NoSuchAlgorithmException e) {
                return "";
            }
        }
    }
}
