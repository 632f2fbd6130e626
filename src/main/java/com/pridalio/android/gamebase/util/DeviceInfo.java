package com.pridalio.android.gamebase.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Class for retrieving devices information.
 */
public class DeviceInfo {

    /**
     * Get the ISO country code of the SIM card.
     * @param context Context reference.
     * @return ISO country code of the SIM card.
     */
    public static String getSimCountryCode(Context context) {
        // Every telephony getter here assumes the service exists; on devices without it the
        // manager is null and the call throws NullPointerException.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // May be an empty string when no SIM is present.
        return manager.getSimCountryIso();
    }

    /**
     * Get the MCC+MNC operator numeric code of the SIM card.
     * @param context Context reference.
     * @return MCC+MNC operator numeric code of the SIM card.
     */
    public static String getSimOperatorCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperator();
    }

    /**
     * Get the service provider name (SPN) of the SIM card.
     * @param context Context reference.
     * @return Service provider name (SPN) of the SIM card.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }

    /**
     * Get the ISO country code of the mobile country code.
     * @param context Context reference.
     * @return ISO country code of the mobile country code.
     */
    public static String getNetworkCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Based on the registered network, so it can differ from the SIM country while roaming.
        return manager.getNetworkCountryIso();
    }

    /**
     * Get the device model name. (Device model name)
     * @return Device model name.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Get the MCC+MNC operator numeric code of the mobile network.
     * @param context Context reference.
     * @return MCC+MNC operator numeric code of the mobile network.
     */
    public static String getNetworkOperatorCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator();
    }

    /**
     * Get the network operator name of the mobile network.
     * @param context Context reference.
     * @return Network operator name of the mobile network.
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Get the ANDROID_ID value.
     * @param context Context reference.
     * @return ANDROID_ID value.
     */
    public static String getAndroidId(Context context) {
        // Can return null; use getValidAndroidId to also reject known invalid values.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Get the OS version.
     * @return OS version.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the ANDROID_ID value, null and known invalid values excluded.
     * @param context Context reference.
     * @return ANDROID_ID value
     */
    public static String getValidAndroidId(Context context) {
        String androidId = getAndroidId(context);

        // These two fixed values are treated as invalid and map to null, same as a missing ID, so
        // callers get one check for all three cases.
        if ((androidId == null) ||
            ("0000000000000000".equals(androidId)) ||
            ("9774d56d682e549c".equals(androidId))) {
            androidId = null;
        }

        return androidId;
    }

    /**
     * Get the UUID value.
     * @return Random UUID value.
     */
    public static String getUuid() {
        // A fresh random value on every call, so it is not stable across calls or installs.
        return Utility.generateUuid();
    }
}
