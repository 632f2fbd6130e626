/*
 * Holds the settings passed to the IAP module's init as read-only values, with getters that return
 * them as given. toPurchaseInitSettings turns them into a new JSONObject on each call, and
 * toString returns that object's JSON text.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The settings the IAP module is initialized with: the launching's IAP app key and store id map,
 * and the game's store code and zone.
 */
public class GamebaseToastIapConfiguration {
    private final Activity activity;
    private final String appKey;
    private final Map<String, Object> storeIdMap;
    private final String storeCode;
    private final String zoneType;
    private final boolean isLaunchingSandbox;

    public GamebaseToastIapConfiguration(Activity activity, String appKey, Map<String, Object> iapIdMap,
                                         String storeCode, String zoneType, boolean isLaunchingSandbox) {
        this.activity = activity;
        this.appKey = appKey;
        // A null map becomes an empty, unmodifiable map, so getStoreIdMap and the JSON conversion
        // never see null. A non-null map is kept as the caller's own object, so later changes to
        // it show here.
        this.storeIdMap = iapIdMap != null ? iapIdMap : Collections.emptyMap();
        this.storeCode = storeCode;
        this.zoneType = zoneType;
        this.isLaunchingSandbox = isLaunchingSandbox;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The store ids set in the IAP console, by store code.
     */
    public Map<String, Object> getStoreIdMap() {
        return storeIdMap;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    public boolean isLaunchingSandbox() {
        return isLaunchingSandbox;
    }

    /**
     * These settings as the internal report records them.
     */
    public JSONObject toPurchaseInitSettings() {
        // Built fresh on each call, so a caller may change the result without affecting later
        // calls.
        JSONObject settings = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null appKey, storeCode or zoneType is
            // absent from the result rather than written as null.
            settings.put("appKey", appKey)
                    .put("storeCode", storeCode)
                    .put("zoneType", zoneType)
                    .put("storeIdMap", new JSONObject(storeIdMap))
                    .put("isLaunchingSandbox", isLaunchingSandbox);
        } catch (JSONException e) {
            // Keys put before the failure stay in the returned object, so the result may be
            // partial but is never null.
            Logger.w("GamebaseToastIapConfiguration", "toPurchaseInitSettings() : " + e.getMessage());
        }
        return settings;
    }

    @Override
    public String toString() {
        // Gives the JSON text, for example {"appKey":"...","storeCode":"...",...}.
        return toPurchaseInitSettings().toString();
    }
}
