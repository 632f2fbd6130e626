/*
 * Uses LoggerSettings.write unchanged, so entries go to Logcat tagged "ConsoleSettings".
 */
package com.cynovio.android.logger.settings;

public class ConsoleSettings extends LoggerSettings {
}
