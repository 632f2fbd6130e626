/*
 * Builds the delivery-receipt endpoint URL for an app key, picking the analytics host by service
 * zone.
 */
package com.cynovio.android.push.analytics.internal;

import android.net.Uri;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.analytics.util.UrlSchemeUtils;

public class DeliveryReceiptUrls {
    private static final String HTTPS_SCHEME = "https";

    private DeliveryReceiptUrls() {
        // Empty
    }

    /**
     * Any zone other than ALPHA or BETA, null included, keeps the real host; the path is
     * /push/v2.0/appkeys/{appKey}/message-delivery-receipts.
     */
    static String buildReceiptUrl(String appKey, ServiceZone serviceZone) {
        String host = AnalyticsHosts.realHost;
        if (serviceZone == ServiceZone.ALPHA) {
            host = AnalyticsHosts.alphaHost;
        } else if (serviceZone == ServiceZone.BETA) {
            host = AnalyticsHosts.betaHost;
        }
        // The built string goes through UrlSchemeUtils.upgradeToHttps, which only rewrites URLs
        // whose scheme is http.
        return UrlSchemeUtils.upgradeToHttps(new Uri.Builder()
                .scheme(HTTPS_SCHEME)
                .authority(host)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build()
                .toString());
    }
}
