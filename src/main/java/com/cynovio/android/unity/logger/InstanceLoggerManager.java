package com.cynovio.android.unity.logger;

import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.settings.LoggerSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The instance loggers the Unity side has created, by project key. */
public final class InstanceLoggerManager {

    /**
     * One manager for the whole process, so loggers outlive the action call that created them.
     */
    private static final InstanceLoggerManager INSTANCE = new InstanceLoggerManager();

    /**
     * Concurrent, because actions on different threads may create and look up loggers at once.
     */
    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private InstanceLoggerManager() {
    }

    public static InstanceLoggerManager getInstance() {
        return INSTANCE;
    }

    /** Creates the project's logger with the given settings, in place of any earlier one. */
    public void createLogger(String projectKey, LoggerSettings settings) {
        // ConcurrentHashMap takes no null keys, so a null project key throws NullPointerException.
        loggers.put(projectKey, new Logger(projectKey, settings));
    }

    /** Null until the project's logger is created. */
    public Logger getLogger(String projectKey) {
        // A null key throws here too.
        return loggers.get(projectKey);
    }
}
