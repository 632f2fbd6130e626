/*
 * String keys that name extra values; a lookup must use exactly these spellings.
 */
package com.pridalio.android.gamebase.keys;

/**
 * Extra keys
 */
public class ExtraKeys {

    /**
     * activity
     */
    public static final String ACTIVITY = "activity";

    /**
     * app key
     */
    public static final String APP_KEY = "appKey";

    /**
     * uid
     */
    public static final String UID = "uid";

    /**
     * This key uses snake case, unlike the camel-case keys above.
     */
    public static final String ANALYTICS_URL ="analytics_url";
}
