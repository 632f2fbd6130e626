/*
 * Registers two Unity actions with the core's action registry when initialize() is called; one of
 * them creates instance loggers.
 */
package com.cynovio.android.unity.logger;

import com.cynovio.android.unity.core.UnityActionRegistry;
import com.cynovio.android.unity.logger.actions.CreateInstanceLoggerAction;
import com.cynovio.android.unity.logger.actions.LogInstanceLoggerAction;

/** The logger module; CynoVioUnityCore loads it by name and calls initialize(). */
public final class CynoVioUnityLogger {

    private CynoVioUnityLogger() {
    }

    public static void initialize() {
        UnityActionRegistry.registerAction(new CreateInstanceLoggerAction());
        UnityActionRegistry.registerAction(new LogInstanceLoggerAction());
    }
}
