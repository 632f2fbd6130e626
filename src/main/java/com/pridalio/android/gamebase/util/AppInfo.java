package com.pridalio.android.gamebase.util;

import android.content.Context;

/**
 * Class for retrieving information about the application.
 *
 */
public class AppInfo {

    /**
     * Get the application name.
     *
     * @param context Context reference.
     * @return Application name.
     */
    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when no label is set, so the result is not
        // expected to be null.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
