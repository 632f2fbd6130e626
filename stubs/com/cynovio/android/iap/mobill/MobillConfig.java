// Stand-in for the billing SDK's API settings: the API URL forced for the sandbox (null: the SDK's own).
package com.cynovio.android.iap.mobill;

import java.net.MalformedURLException;
import java.net.URL;

public final class MobillConfig {
    private static URL forcedUrl;

    private MobillConfig() {
    }

    public static synchronized void setForcedUrl(String url) throws MalformedURLException {
        forcedUrl = url == null ? null : new URL(url);
    }
}
