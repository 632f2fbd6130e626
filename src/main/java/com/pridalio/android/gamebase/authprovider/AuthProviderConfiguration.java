/*
 * Keeps one auth provider's settings in a single string-keyed map. The constructor seeds it with
 * three nested maps, stored under the sdk, launching IdP and remote settings keys. Most getters
 * reach into those nested maps by fixed field names and return null, false or an empty map when a
 * level is missing, so callers must expect absent values. Further entries share the same map: user
 * additional info, a localized string container, or any key given to putValue. getMap exposes that
 * map and toString serializes it as JSON. The two merge methods combine the IdP's JSON additional
 * text with the user map and differ only in which side wins a shared key.
 */
package com.pridalio.android.gamebase.authprovider;

import com.pridalio.android.gamebase.language.LocalizedStringContainer;
import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.core.Validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class AuthProviderConfiguration {
    /**
     * Top-level keys of map. Dotted names such as launching.app.idP are single literal keys, not
     * paths, so each settings block is stored whole as one nested map.
     */
    public static final String USER_ADDITIONAL_INFO = "user.additionalInfo";
    public static final String LAUNCHING_APP_IDP = "launching.app.idP";
    public static final String LAUNCHING_REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";
    /**
     * APP_NAME through GAMEBASE_LOGIN_URL are field names inside the nested sdk map rather than
     * top-level keys, and so are ZONE_TYPE through GUEST_ACCESS_TOKEN below.
     */
    public static final String APP_NAME = "appName";
    public static final String DISPLAY_LANGUAGE_CODE = "displayLanguageCode";
    public static final String DEVICE_LANGUAGE_CODE = "deviceLanguageCode";
    public static final String IS_DEBUG_MODE = "isDebugMode";
    public static final String IS_SANDBOX = "isSandbox";
    public static final String GAMEBASE_LOGIN_URL = "gamebaseLoginUrl";

    public static final String SDK = "sdk";
    public static final String ZONE_TYPE = "zoneType";
    public static final String GBID_CLIENT_ID = "gbidClientId";
    public static final String GUEST_ACCESS_TOKEN = "guestAccessToken";

    /**
     * Read only by getTokenKind; no setter here stores it, so it is present only when added
     * through putValue or getMap.
     */
    public static final String TOKEN_KIND = "tokenKind";

    public static final String GAMEBASE_KEY = "GAMEBASE";

    /**
     * Top-level keys for a third-party provider's code, provider object and its own configuration;
     * their getters cast without checks, so a value of another type throws ClassCastException.
     */
    public static final String THIRD_IDP_CODE = "thirdIdPCode";
    public static final String THIRD_AUTH_PROVIDER = "thirdAuthProvider";
    public static final String THIRD_AUTH_PROVIDER_CONFIGURATION = "thirdAuthProviderConfiguration";

    /**
     * Single store for every setting; getMap hands out this same instance, so outside changes are
     * seen by all getters.
     */
    private final Map<String, Object> map = new HashMap<>();

    private final String providerName;

    /**
     * Rejects a blank provider name before storing anything. Each of the three maps is stored only
     * when non-null, so a null argument leaves its key absent and the related getters return null,
     * false or an empty map.
     */
    public AuthProviderConfiguration(String providerName, Map<String, Object> sdkInfo, Map<String, Object> idpInfo, Map<String, Object> remoteSettingsInfo) {
        Validate.checkNotBlank(providerName, "providerName");

        this.providerName = providerName;

        this.setSdk(sdkInfo);
        this.setLaunchingIdp(idpInfo);
        this.setRemoteSettings(remoteSettingsInfo);
    }

    /**
     * Returns the live backing map, not a copy; puts and removes through it skip the null and
     * empty-key checks of putValue and remove.
     */
    public Map<String, Object> getMap() {
        return map;
    }

    public Map<String, Object> getUserAdditionalInfo() {
        return (Map<String, Object>)map.get(USER_ADDITIONAL_INFO);
    }

    public Map<String, Object> getLaunchingIdp() {
        return (Map<String, Object>)map.get(LAUNCHING_APP_IDP);
    }

    /**
     * Returns null when the IdP entry is absent or not a Map, and also when it lacks clientId; a
     * non-String value there throws ClassCastException. The next three getters follow the same
     * rule.
     */
    public String getClientId() {
        if (map.get(LAUNCHING_APP_IDP) == null || !(map.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(LAUNCHING_APP_IDP)).get("clientId");
    }

    public String getClientSecret() {
        if (map.get(LAUNCHING_APP_IDP) == null || !(map.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(LAUNCHING_APP_IDP)).get("clientSecret");
    }

    public String getServiceId() {
        if (map.get(LAUNCHING_APP_IDP) == null || !(map.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(LAUNCHING_APP_IDP)).get("serviceId");
    }

    public String getCallbackUrl() {
        if (map.get(LAUNCHING_APP_IDP) == null || !(map.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(LAUNCHING_APP_IDP)).get("callbackUrl");
    }

    /**
     * Nested loginWebView map inside the IdP map, shared by the title and both color getters; null
     * when either level is missing.
     */
    private Map<String, Object> getLoginWebView() {
        if (map.get(LAUNCHING_APP_IDP) == null || !(map.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return null;
        }

        return (Map<String, Object>) ((Map<String, Object>)map.get(LAUNCHING_APP_IDP)).get("loginWebView");
    }

    public String getLoginWebViewTitle() {
        Map<String, Object> loginWebView = getLoginWebView();

        if(loginWebView == null) {
            return null;
        }

        return (String) loginWebView.get("title");
    }

    /**
     * Reorders a server color into the #AARRGGBB form that Android's Color.parseColor reads. For
     * example, #112233 has six digits and becomes #FF112233, fully opaque, while #11223344 moves
     * the trailing alpha 44 to the front, giving #44112233. Any other length is logged and
     * returned unchanged, with its '#' still in place.
     */
    private String toColorHex(String colorHex) {
        if(colorHex == null) {
            return null;
        }

        // replace strips every '#', so the length checks below count only the remaining
        // characters.
        String target = colorHex.replace("#", "");

        if(target.length() == 6) {
            return "#FF" + target;
        } else if(target.length() == 8) {
            String alphaColor = target.substring(6, 8);
            String rgbColor = target.substring(0, 6);
            return "#" + alphaColor + rgbColor;
        } else {
            Logger.w("AuthProviderConfiguration", "Can't convert server color(" + colorHex + ") to Android Color.");
            return colorHex;
        }
    }

    /**
     * A null argument removes the entry instead of storing null; either way getUserAdditionalInfo
     * then returns null and the merge methods treat user info as empty.
     */
    public void setUserAdditionalInfo(Map<String, Object> userInfo) {
        if(userInfo == null) {
            map.remove(USER_ADDITIONAL_INFO);

            return;
        }

        map.put(USER_ADDITIONAL_INFO, userInfo);
    }

    /**
     * Unlike the title text, both title colors go through toColorHex, so callers get #AARRGGBB
     * order, or the raw value when it can't be converted.
     */
    public String getTitleBgColor() {
        Map<String, Object> loginWebView = getLoginWebView();

        if(loginWebView == null) {
            return null;
        }

        final String serverTitleBgColor = (String) loginWebView.get("titleBgColor");

        return toColorHex(serverTitleBgColor);
    }

    public String getTitleTextColor() {
        Map<String, Object>  loginWebView = getLoginWebView();

        if(loginWebView == null) {
            return null;
        }

        final String serverTitleTextColor = (String) loginWebView.get("titleTextColor");

        return toColorHex(serverTitleTextColor);
    }

    /**
     * Null and empty keys are ignored; any other key is removed, including the entries the
     * constructor stored.
     */
    public void remove(String key) {
        if(key == null) {
            return;
        }

        if(key.isEmpty()) {
            return;
        }

        map.remove(key);
    }

    /**
     * Parses the IdP field additional, which holds JSON text, afresh on every call. Every failure
     * path returns a new empty map, never null, so the merge methods can copy the result directly.
     */
    public Map<String, Object> getAdditionalInfo() {
        if (map.get(LAUNCHING_APP_IDP) == null || !(map.get(LAUNCHING_APP_IDP) instanceof Map)) {
            return new HashMap<>();
        }

        String jsonString = (String) ((Map<String, Object>)map.get(LAUNCHING_APP_IDP)).get("additional");
        // A missing additional field leaves jsonString null. A NullPointerException from parsing
        // returns an empty map without a log, while malformed JSON logs a warning naming the
        // provider.
        try {
            Map<String, Object> responseMap = JsonUtil.toMap(jsonString);

            if(responseMap == null) {
                return new HashMap<>();
            }

            return responseMap;
        } catch (NullPointerException e) {
            return new HashMap<>();
        } catch (JSONException e) {
            Logger.w("AuthProviderConfiguration", "[" + providerName + "]: Launching Idp Console Additional Information is invalid.");
            Logger.w("AuthProviderConfiguration", e.toString());
            return new HashMap<>();
        } catch (Exception e) {
            Logger.w("AuthProviderConfiguration", "[" + providerName + "]: Unexpected exception from getting additional information.");
            Logger.w("AuthProviderConfiguration", e.toString());
            return new HashMap<>();
        }
    }

    public Map<String, Object> getRemoteSettings() {
        return (Map<String, Object>) map.get(LAUNCHING_REMOTE_SETTINGS);
    }

    /**
     * Returns the log sub-map of the remote settings, or null when remote settings are absent, not
     * a Map, or have no log entry.
     */
    public Map<String, Object> getLogSettings() {
        if (map.get(LAUNCHING_REMOTE_SETTINGS) == null || !(map.get(LAUNCHING_REMOTE_SETTINGS) instanceof Map)) {
            return null;
        }

        Map<String, Object> remoteSettings =  (Map<String, Object>) map.get(LAUNCHING_REMOTE_SETTINGS);

        if(remoteSettings == null) {
            return null;
        }

        Map<String, Object> logSettings =  (Map<String, Object>) remoteSettings.get("log");

        return logSettings;
    }

    public Map<String, Object> getSdk() {
        return (Map<String, Object>) map.get(SDK);
    }

    public String getDeviceLanguageCode() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(DEVICE_LANGUAGE_CODE);
    }

    public String getDisplayLanguageCode() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(DISPLAY_LANGUAGE_CODE);
    }

    public String getZoneType() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(ZONE_TYPE);
    }

    /**
     * Unlike the string getters, returns false rather than null when the sdk map or the flag is
     * missing. It also returns false when the flag is stored as a non-Boolean, such as the string
     * "true".
     */
    public boolean isSandbox() {
        Object sdk = map.get(SDK);
        if (!(sdk instanceof Map)) {
            return false;
        }

        Object isSandbox = ((Map<String, Object>) sdk).get(IS_SANDBOX);
        if (!(isSandbox instanceof Boolean)) {
            return false;
        }

        return (boolean) isSandbox;
    }

    /**
     * Same fallback rule as isSandbox: anything other than a stored Boolean counts as false.
     */
    public boolean isDebugMode() {
        Object sdk = map.get(SDK);
        if (!(sdk instanceof Map)) {
            return false;
        }

        Object isDebugMode = ((Map<String, Object>) sdk).get(IS_DEBUG_MODE);
        if (!(isDebugMode instanceof Boolean)) {
            return false;
        }

        return (boolean) isDebugMode;
    }

    public String getGuestAccessToken() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(GUEST_ACCESS_TOKEN);
    }

    public String getGbidClientId() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(GBID_CLIENT_ID);
    }

    /**
     * A null map is ignored and keeps any earlier sdk map; unlike setUserAdditionalInfo, it never
     * clears the entry. setRemoteSettings and setLaunchingIdp behave the same way.
     */
    public void setSdk(Map<String, Object> sdkMap) {
        if(sdkMap == null) {
            return;
        }

        map.put(SDK, sdkMap);
    }

    public String getGamebaseLoginUrl() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(GAMEBASE_LOGIN_URL);
    }

    public String getProviderName() {
        return providerName;
    }

    public String getThirdIdPCode() {
        return (String) map.get(THIRD_IDP_CODE);
    }

    public com.pridalio.android.gamebase.base.auth.AuthProvider getThirdAuthProvider() {
        return (com.pridalio.android.gamebase.base.auth.AuthProvider) map.get(THIRD_AUTH_PROVIDER);
    }

    public AuthProviderConfiguration getThirdAuthProviderConfiguration() {
        return (AuthProviderConfiguration) map.get(THIRD_AUTH_PROVIDER_CONFIGURATION);
    }

    public void setRemoteSettings(Map<String, Object> remoteSettings) {
        if(remoteSettings == null) {
            return;
        }

        map.put(LAUNCHING_REMOTE_SETTINGS, remoteSettings);
    }

    public String getTokenKind() { return (String) map.get(TOKEN_KIND); }

    public String getAppName() {
        if (map.get(SDK) == null || !(map.get(SDK) instanceof Map)) {
            return null;
        }

        return (String) ((Map<String, Object>)map.get(SDK)).get(APP_NAME);
    }

    /**
     * Fails in Validate.checkNotNull when no container has been stored, so
     * setLocalizedStringContainer must run first.
     */
    public LocalizedStringContainer getLocalizedStringContainer() {
        Validate.checkNotNull(map.get("language.localizedstringcontainer"), "language.localizedstringcontainer");

        return (LocalizedStringContainer) map.get("language.localizedstringcontainer");
    }

    /**
     * Merge userAdditionalInfo and additionalInfo.<br>
     * If there is additionalKey in userAdditionalInfo, override it with the value of additionalInfo.<br>
     * @return Map<String, Object>
     */
    public Map<String, Object> getMergedInfoPreferAdditional() {
        // Starts from a copy of the user map, then lays the parsed IdP additional info on top.
        // With user {a:1, b:2} and additional {b:3}, the result is {a:1, b:3}. The result is a new
        // map, but nested values are shared, not copied.
        Map<String, Object> additionalInfo = getAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();

        Map<String, Object> resultInfo;
        if(userAdditionalInfo != null) {
            resultInfo = new HashMap<>(userAdditionalInfo);
        } else {
            resultInfo = new HashMap<>();
        }

        resultInfo.putAll(additionalInfo);

        return resultInfo;
    }

    /**
     * Merge additionalInfo and userAdditionalInfo.<br>
     * If there is additionalKey in userAdditionalInfo, override it with the value of userAdditionalInfo.<br>
     * @return Map<String, Object>
     */
    public Map<String, Object> getMergedInfoPreferUser() {
        Map<String, Object> additionalInfo = getAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();

        // Reverses the order of the previous method: the IdP info is copied first and user values
        // overwrite it, so the same inputs give {a:1, b:2}.
        Map<String, Object> resultInfo = new HashMap<>(additionalInfo);

        if(userAdditionalInfo != null) {
            resultInfo.putAll(userAdditionalInfo);
        }

        return resultInfo;
    }

    @Override
    public String toString() {
        // Returns null instead of a string when JsonUtil.toJSONObject throws JSONException for the
        // stored map.
        try {
            return JsonUtil.toJSONObject(map).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads the list stored under firstLevelName in the launching IdP settings and
     * maps each entry's secondLevelName value to its clientId.<br>
     * @param firstLevelName  key of the list in the launching IdP settings
     * @param secondLevelName field name used as the key of the result
     * @return Map<String, String>
     */
    public Map<String, String> getIdpClientIds(String firstLevelName, String secondLevelName) {
        // Example: take firstLevelName "list", secondLevelName "type" and an IdP entry list =
        // [{type: x, clientId: c1}, {type: "", clientId: c2}]. The result is {x: c1}. A missing
        // IdP map or list gives an empty map.
        Map<String, String> tempClientIds = new HashMap<>();
        Map<String, Object> launchingIdpMap = getLaunchingIdp();

        if(launchingIdpMap == null || !launchingIdpMap.containsKey(firstLevelName)) {
            return tempClientIds;
        }

        List<Map<String, String>> clientIds = (List<Map<String, String>>) launchingIdpMap.get(firstLevelName);

        if(clientIds == null) {
            return tempClientIds;
        }

        for(Map<String, String> idpClientId : clientIds) {
            // Entries with a null or empty name or clientId are skipped; when two entries share a
            // name, the later clientId overwrites the earlier one.
            if(StringUtils.isNullOrEmpty(idpClientId.get(secondLevelName)) || StringUtils.isNullOrEmpty(idpClientId.get("clientId"))) {
                continue;
            }

            tempClientIds.put(idpClientId.get(secondLevelName), idpClientId.get("clientId"));
        }

        return tempClientIds;
    }

    /**
     * Ignores null values and null or empty keys without error; a valid key replaces any existing
     * entry, including the nested maps from the constructor.
     */
    public void putValue(String key, Object value) {
        if(value == null) {
            return;
        }

        if(key == null) {
            return;
        }

        if(key.isEmpty()) {
            return;
        }

        map.put(key, value);
    }

    public void setLaunchingIdp(Map<String, Object> launchingIdp) {
        if(launchingIdp == null) {
            return;
        }

        map.put(LAUNCHING_APP_IDP, launchingIdp);
    }

    /**
     * Unlike putValue, this stores null too, which then makes getLocalizedStringContainer fail.
     */
    public void setLocalizedStringContainer(LocalizedStringContainer localizedStringContainer) {
        map.put("language.localizedstringcontainer", localizedStringContainer);
    }
}
