package com.cynovio.android.push.analytics.util;

import android.net.Uri;
import android.security.NetworkSecurityPolicy;

import com.cynovio.android.push.PushLog;

/**
 * Utility class for URL scheme
 */
public class UrlSchemeUtils {
    private static final String tag = "nnckd";

    private static final String httpScheme = "http";
    private static final String httpsScheme = "https";

    private UrlSchemeUtils() {
        // Empty
    }

    /**
     * Change http to https if a cleartext traffic setting configuration does not permit cleartext traffic.
     *
     * @param url request url
     * @return https url if cleartext traffic is not permitted for the http url, otherwise the given url.
     */
    public static String upgradeToHttps(String url) {
        final Uri uri = Uri.parse(url);
        // Only http URLs are considered; https and other schemes are returned exactly as given.
        if (isHttpScheme(uri)) {
            // The check is per host, so a network security config that allows cleartext for one
            // domain keeps that host on http.
            if (!isCleartextPermitted(uri)) {
                url = toHttpsUrl(uri);
            }
        }
        return url;
    }

    private static boolean isHttpScheme(Uri uri) {
        return httpScheme.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Only the scheme changes. Host, path, query and fragment are carried over by buildUpon.
     */
    private static String toHttpsUrl(Uri uri) {
        final Uri httpsUri = uri.buildUpon()
                .scheme(httpsScheme)
                .build();
        final String httpsUrl = httpsUri.toString();
        // The logged message holds both URLs, including any app key in the path.
        PushLog.d(tag, String.format("Change HTTP(%s) to HTTPS(%s)", uri.toString(), httpsUrl));
        return httpsUrl;
    }

    private static boolean isCleartextPermitted(Uri uri) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost());
    }

    private static boolean isCleartextPermitted() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }
}
