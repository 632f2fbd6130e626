/*
 * Maps a settings name to a logger settings object: "CONSOLE" yields ConsoleSettings, while null,
 * empty, "DEFAULT" or any other value yields DefaultSettings.
 */
package com.cynovio.android.unity.logger;

import android.text.TextUtils;

import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.DefaultSettings;
import com.cynovio.android.logger.settings.LoggerSettings;

public class InstanceLoggerSettingsSelector {
    private static final String CONSOLE = "CONSOLE";
    private static final String DEFAULT = "DEFAULT";

    public static LoggerSettings getSettings(String settings) {
        if (TextUtils.isEmpty(settings)) {
            return new DefaultSettings();
        }

        // Matching is case-sensitive, so "console" falls to the default branch and gets
        // DefaultSettings.
        switch (settings) {
            case DEFAULT:
                return new DefaultSettings();
            case CONSOLE:
                return new ConsoleSettings();
            default:
                return new DefaultSettings();
        }
    }
}
