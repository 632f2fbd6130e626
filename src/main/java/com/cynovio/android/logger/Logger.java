package com.cynovio.android.logger;

import com.cynovio.android.logger.settings.LoggerSettings;

/** An instance logger: the entries of one project, written where its settings write them. */
public class Logger {

    private final String projectKey;
    private final LoggerSettings settings;

    public Logger(String projectKey, LoggerSettings settings) {
        this.projectKey = projectKey;
        this.settings = settings;
    }

    /**
     * Nothing is filtered here; the settings alone decide how the entry is written.
     */
    public void log(LogEntry entry) {
        settings.write(projectKey, entry);
    }
}
