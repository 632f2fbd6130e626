/*
 * Supplies one analytics host per service zone, each assembled once at class load by
 * StringMerger.mergeStrings from two fragments.
 */
package com.cynovio.android.push.analytics.internal;

import com.cynovio.android.util.StringMerger;

public class AnalyticsHosts {
    public static final String realHost = StringMerger.mergeStrings("ntfcto-tt.p.hcodevc.o", "oiiainsasainnlusriecm");
    public static final String alphaHost = StringMerger.mergeStrings("ntfcto-tt-lh.p.hcodevc.o", "oiiainsasapaainnlusriecm");
    public static final String betaHost = StringMerger.mergeStrings("ntfcto-tt-eaainnlusriecm", "oiiainsasbt.p.hcodevc.o");

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private AnalyticsHosts() {

    }
}
