/*
 * Uses LoggerSettings.write unchanged, so entries go to Logcat tagged "DefaultSettings".
 */
package com.cynovio.android.logger.settings;

public class DefaultSettings extends LoggerSettings {
}
