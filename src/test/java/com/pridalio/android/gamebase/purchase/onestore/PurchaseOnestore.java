// Test stand-in for the ONESTORE purchase adapter module: the version it reports, for PurchaseIAPAdapter's version check.
package com.pridalio.android.gamebase.purchase.onestore;

import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.config.VersionInfo;

public final class PurchaseOnestore implements Purchasable {
    public static final PurchaseOnestore INSTANCE = new PurchaseOnestore();

    /** The SDK's version unless a test sets another. */
    public static String version = VersionInfo.VERSION;

    /**
     * Returns whatever the static field holds now. A test that changes it must restore
     * VersionInfo.VERSION, because every test in the JVM shares it.
     */
    @Override
    public String getAdapterVersion() {
        return version;
    }
}
