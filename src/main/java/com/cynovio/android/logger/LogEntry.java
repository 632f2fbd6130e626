/*
 * One entry for an instance logger. Builder gathers the type, level, message and optional user
 * fields, and build() copies them into final fields unchecked. LoggerSettings.write reads each
 * getter to format the Logcat line.
 */
package com.cynovio.android.logger;

import java.util.Map;

public final class LogEntry {

    private final String logType;
    private final LogLevel logLevel;
    private final String logMessage;
    private final Map<String, Object> userFields;

    /**
     * Takes the builder's values as they are. Any value never set is null.
     */
    private LogEntry(Builder builder) {
        this.logType = builder.logType;
        this.logLevel = builder.logLevel;
        this.logMessage = builder.logMessage;
        this.userFields = builder.userFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getLogType() {
        return logType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    /** Null when the entry has no user fields. */
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public static final class Builder {
        private String logType;
        /**
         * Must be set before the entry is written, because LoggerSettings.write calls getPriority
         * on it.
         */
        private LogLevel logLevel;
        private String logMessage;
        /**
         * The entry keeps the map object passed in. Later changes to that map show up in the entry
         * and in what is written.
         */
        private Map<String, Object> userFields;

        private Builder() {
        }

        public Builder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Can be called more than once. Each entry gets the builder's current values, and all of
         * them share one userFields map.
         */
        public LogEntry build() {
            return new LogEntry(this);
        }
    }
}
