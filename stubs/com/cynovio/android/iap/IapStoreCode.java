// Stand-in for the billing SDK's store codes; the purchase adapter reads these constants by reflection.
package com.cynovio.android.iap;

public final class IapStoreCode {
    public static final String GOOGLE_PLAY = "GG";
    public static final String ONESTORE = "ONESTORE";

    private IapStoreCode() {
    }
}
