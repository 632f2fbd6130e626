package com.pridalio.android.gamebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.config.GamebaseBuildConfig;
import com.pridalio.android.gamebase.config.VersionInfo;
import com.pridalio.android.gamebase.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What the SDK knows of the device and the app, shared by the modules. The app's values come from
 * the configuration of the current initialize(); the device's are read when asked for, once
 * initialize(Context, GamebaseLanguage) has given the context.
 */
public class GamebaseSystemInfo {
    /**
     * A module that caches system info and refreshes it when the info changes.
     */
    public interface OnSystemInfoListener {
        void onSystemInfoChanged();
    }

    /**
     * One instance for the process, shared by all modules.
     */
    private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();

    /**
     * Copy-on-write, so notifyChanged() can iterate while listeners are added or cleared. A
     * listener added twice is kept once.
     */
    private final Set<OnSystemInfoListener> listeners = new CopyOnWriteArraySet<>();
    private volatile Context context;
    /**
     * A default until initialize() hands over the run's language object.
     */
    private volatile GamebaseLanguage language = new GamebaseLanguage();
    private volatile GamebaseConfiguration configuration;
    /** Launching sends its request with the SDK's API version; the launching reply sets the server's. */
    private volatile String serverApiVersion = GamebaseBuildConfig.API_VERSION;
    private volatile String gameEngine;

    public static GamebaseSystemInfo getInstance() {
        return instance;
    }

    public void initialize(Context context, GamebaseLanguage language) {
        // Only the application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
        this.language = language;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
        // Every setter notifies all listeners on the calling thread, even when the value is
        // unchanged.
        notifyChanged();
    }

    public void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
        notifyChanged();
    }

    /**
     * The engine the game runs on, as the engine's plug-in records it.
     */
    public void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
        notifyChanged();
    }

    /**
     * A null listener is ignored.
     */
    public void addOnSystemInfoListener(OnSystemInfoListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeAllOnSystemInfoListener() {
        listeners.clear();
    }

    private void notifyChanged() {
        // Listeners run one after another inside the setter; a listener that throws stops the rest
        // and the setter.
        for (OnSystemInfoListener listener : listeners) {
            listener.onSystemInfoChanged();
        }
    }

    /**
     * The gateway server list of the configured zone.
     */
    public List<String> getServerUrlList() {
        // Case-insensitive, so "Alpha" and "ALPHA" both pick the alpha list. Locale.ROOT keeps the
        // lower-casing the same in every device locale.
        String zoneType = getZoneType().toLowerCase(Locale.ROOT);
        if ("alpha".equals(zoneType)) {
            return Arrays.asList(GamebaseBuildConfig.ALPHA_GSLB_URLS);
        }
        if ("beta".equals(zoneType)) {
            return Arrays.asList(GamebaseBuildConfig.BETA_GSLB_URLS);
        }
        // Any other zone, "real" or not, gets the real list.
        return Arrays.asList(GamebaseBuildConfig.GSLB_URLS);
    }

    /**
     * "real" until a configuration is set.
     */
    public String getZoneType() {
        // Read once into a local, so the null check and the read see the same configuration even
        // if another thread sets a new one. The getters below do the same.
        GamebaseConfiguration current = configuration;
        return current == null ? "real" : current.getZoneType();
    }

    public String getAppId() {
        GamebaseConfiguration current = configuration;
        return current == null ? null : current.getAppId();
    }

    @Nullable
    public String getAppVersion() {
        GamebaseConfiguration current = configuration;
        return current == null ? null : current.getAppVersion();
    }

    @Nullable
    public String getStoreCode() {
        GamebaseConfiguration current = configuration;
        return current == null ? null : current.getStoreCode();
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public String getSDKVersion() {
        return VersionInfo.VERSION;
    }

    @Nullable
    public String getGameEngine() {
        return gameEngine;
    }

    public String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    /**
     * The gateway server's code for Android.
     */
    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String getDisplayLanguageCode() {
        return language.getDisplayLanguageCode();
    }

    public GamebaseLanguage getGamebaseLanguage() {
        return language;
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The device's values below are null until initialize() has given the context.
     */
    public String getCountryCodeOfUSIM() {
        Context current = context;
        // Upper-cased with Locale.ROOT, so "us" becomes "US".
        return current == null ? null : DeviceInfo.getSimCountryCode(current).toUpperCase(Locale.ROOT);
    }

    @Nullable
    public String getNetworkOperatorName() {
        Context current = context;
        return current == null ? null : DeviceInfo.getNetworkOperatorName(current);
    }

    @Nullable
    public String getCarrierName() {
        Context current = context;
        return current == null ? null : DeviceInfo.getSimOperatorName(current);
    }

    /**
     * The first transport of the active network ("WIFI", "CELLULAR", ...), or "NONE".
     */
    public String getNetworkName() {
        List<String> transports = getNetworkCapabilities();
        // The first transport in the order checked below. A network with both Wi-Fi and VPN gives
        // "WIFI".
        return transports.isEmpty() ? "NONE" : transports.get(0);
    }

    /**
     * The transports of the active network, e.g. ["WIFI"].
     */
    public List<String> getNetworkCapabilities() {
        List<String> transports = new ArrayList<>();
        ConnectivityManager manager = getConnectivityManager();
        // With no context or no connectivity manager, the list is empty.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities != null) {
            // Parallel arrays: names[i] is the label of codes[i], and their order sets the order
            // of the result.
            int[] codes = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN};
            String[] names = {"WIFI", "CELLULAR", "ETHERNET", "VPN"};
            for (int i = 0; i < codes.length; i++) {
                if (capabilities.hasTransport(codes[i])) {
                    transports.add(names[i]);
                }
            }
        }
        return transports;
    }

    private ConnectivityManager getConnectivityManager() {
        Context current = context;
        return current == null ? null : (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The device's id for the server: the Android id, or a random id when the device has no valid
     * one, kept in the preferences so it stays the same.
     */
    public String getDeviceKey() {
        Context current = context;
        if (current == null) {
            return null;
        }
        String androidId = DeviceInfo.getValidAndroidId(current);
        // The Android id is only the first candidate. Once an id is stored, it is returned from
        // then on, even if the Android id changes.
        return getStoredId("device_key", androidId != null ? androidId : DeviceInfo.getUuid());
    }

    /**
     * The random id of this install's guest, kept in the preferences.
     */
    public String getGuestUUID() {
        return context == null ? null : getStoredId("guest_uuid", DeviceInfo.getUuid());
    }

    /**
     * Static and synchronized, so two callers at once cannot both store a different new id; the
     * first stored id is kept. The caller builds newId even when a stored one is returned.
     */
    private static synchronized String getStoredId(String key, String newId) {
        String storedId = PreferencesUtil.getString(key, null);
        if (storedId == null) {
            PreferencesUtil.putString(key, newId);
            return newId;
        }
        return storedId;
    }
}
