package com.pridalio.android.gamebase;

/**
 * What the game gives initialize(): its app id and version, its store, and the gateway server
 * URL when it does not use the zone's default list.
 */
public class GamebaseConfiguration {
    /**
     * Which SDK popups may be shown; all are off by default.
     */
    public static class UIPopupConfiguration {
        public final boolean enablePopup;
        public final boolean enableBanPopup;
        public final boolean enableLaunchingStatusPopup;

        public UIPopupConfiguration(boolean enablePopup, boolean enableBanPopup, boolean enableLaunchingStatusPopup) {
            this.enablePopup = enablePopup;
            this.enableBanPopup = enableBanPopup;
            this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
        }
    }

    /**
     * Fixed at construction; the other fields can change through the setters afterwards.
     */
    private final String appId;
    private final String appVersion;
    private final String storeCode;
    /**
     * Null unless set, so the zone's list applies.
     */
    private String serverUrl;
    /**
     * Defaults for a game that sets nothing: the real zone and FCM push.
     */
    private String zoneType = "real";
    private String pushType = "FCM";
    private String displayLanguageCode;
    /**
     * All popups are off by default. setUIPopupConfiguration(null) leaves this null.
     */
    private UIPopupConfiguration uiPopupConfiguration = new UIPopupConfiguration(false, false, false);

    public GamebaseConfiguration(String appId, String appVersion, String storeCode) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.storeCode = storeCode;
    }

    /**
     * A non-empty URL replaces the zone's server list.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * "real" (the default), "beta" or "alpha": the zone whose servers and settings are used.
     */
    public void setZoneType(String zoneType) {
        // GamebaseSystemInfo lower-cases the zone before matching, so "Beta" selects the beta
        // servers. Any unknown value gets the real list.
        this.zoneType = zoneType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    /**
     * Null (the default) shows the device's language.
     */
    public void setDisplayLanguageCode(String displayLanguageCode) {
        this.displayLanguageCode = displayLanguageCode;
    }

    public void setUIPopupConfiguration(UIPopupConfiguration uiPopupConfiguration) {
        this.uiPopupConfiguration = uiPopupConfiguration;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getZoneType() {
        return zoneType;
    }

    public String getPushType() {
        return pushType;
    }

    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return uiPopupConfiguration;
    }
}
