package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;

/**
 * The plug-in's side of the game engine.
 */
public class GamebaseEngine {
    public static void sendLogReport(String message) {
        // Logged at warning level under the plug-in tag; nothing is sent anywhere else.
        Logger.w(GamebasePluginUtil.tag, message);
    }
}
