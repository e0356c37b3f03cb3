// Stand-in for the Mobile Ads SDK's AdValue: what an ad impression earned.
package com.google.android.gms.ads;

/**
 * Only the ESTIMATED precision exists here; the SDK also defines UNKNOWN, PUBLISHER_PROVIDED and
 * PRECISE.
 */
public class AdValue {

    public static final int PRECISION_TYPE_ESTIMATED = 1;

    private final long valueMicros;
    private final String currencyCode;
    private final int precisionType;

    public AdValue(long valueMicros, String currencyCode, int precisionType) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
        this.precisionType = precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    @Override
    public String toString() {
        return valueMicros + " " + currencyCode;
    }
}
