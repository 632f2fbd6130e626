/*
 * Build constants for the core package: release flags, the API, SDK and plugin versions, and three
 * lists of secure WebSocket endpoints, one each for the alpha, beta and default environments.
 */
package com.pridalio.android.gamebase.config;

public final class GamebaseBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase";
    public static final String BUILD_TYPE = "release";
    public static final String API_VERSION = "2";
    public static final String VERSION_NAME = "2.67.0";
    public static final String PLUGIN_VERSION = "v1.3.4";
    public static final String[] ALPHA_GSLB_URLS;
    public static final String[] BETA_GSLB_URLS;
    public static final String[] GSLB_URLS;

    static {
        ALPHA_GSLB_URLS = new String[]{"wss://gslb-gamebase.alpha-nhncloudservice.com:11443/lh", "wss://alpha-gslb-gamebase.nhngameplatform.com:11443/lh"};
        BETA_GSLB_URLS = new String[]{"wss://gslb-gamebase.beta-nhncloudservice.com:11443/lh"};
        GSLB_URLS = new String[]{"wss://gslb-gamebase.nhncloudservice.com:11443/lh", "wss://gslb-gamebase.nhngameplatform.com:11443/lh"};
    }
}
