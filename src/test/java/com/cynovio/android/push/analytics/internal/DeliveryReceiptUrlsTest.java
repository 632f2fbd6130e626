/*
 * Checks two URL rules under Robolectric. The delivery-receipt URL for an app key uses https, the
 * host of its service zone (the real host when the zone is null) and a percent-encoded key in its
 * path. upgradeToHttps rewrites http to https only while the platform network security policy
 * forbids cleartext traffic.
 */
package com.cynovio.android.push.analytics.internal;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.security.NetworkSecurityPolicy;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.analytics.util.UrlSchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeliveryReceiptUrlsTest {

    @Test
    public void receiptUrlUsesTheZonesHostOverHttps() {
        Uri alpha = Uri.parse(DeliveryReceiptUrls.buildReceiptUrl("app key", ServiceZone.ALPHA));
        assertEquals("https", alpha.getScheme());
        assertEquals(AnalyticsHosts.alphaHost, alpha.getHost());
        // The space in the app key appears as %20 in the encoded path.
        assertEquals("/push/v2.0/appkeys/app%20key/message-delivery-receipts", alpha.getEncodedPath());

        assertEquals(AnalyticsHosts.realHost, Uri.parse(DeliveryReceiptUrls.buildReceiptUrl("k", null)).getHost());
    }

    @Test
    public void httpIsUpgradedOnlyWhereCleartextIsNotPermitted() {
        String url = "http://example.test/a/b?c=d";
        assertEquals(url, UrlSchemeUtils.upgradeToHttps(url));

        // The policy is a process-wide singleton, so the finally block sets cleartext back to
        // permitted for later tests. Only the http scheme is rewritten, so the ftp URL passes
        // through unchanged.
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(false);
        try {
            assertEquals("https://example.test/a/b?c=d", UrlSchemeUtils.upgradeToHttps(url));
            assertEquals("ftp://example.test/a", UrlSchemeUtils.upgradeToHttps("ftp://example.test/a"));
        } finally {
            NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true);
        }
    }
}
