package com.cynovio.android.logger.settings;

import android.util.Log;

import com.cynovio.android.logger.LogEntry;

/**
 * Where an instance logger's entries go: Logcat, at the entry's level, under the settings' name,
 * as "[projectKey] type: message" followed by the user fields when there are any.
 */
public abstract class LoggerSettings {

    public void write(String projectKey, LogEntry entry) {
        String text = String.format("[%s] %s: %s", projectKey, entry.getLogType(), entry.getLogMessage());
        if (null != entry.getUserFields()) {
            // The fields are appended as the map's own toString() output.
            text += " " + entry.getUserFields();
        }
        // The tag is the concrete subclass's simple name. A null log level throws
        // NullPointerException here.
        Log.println(entry.getLogLevel().getPriority(), getClass().getSimpleName(), text);
    }
}
