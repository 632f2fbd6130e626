package com.pridalio.android.gamebase.unity.communicator;

import com.pridalio.android.gamebase.GamebaseSystemInfo;

/**
 * The SDK's side of the Unity plug-in.
 */
public class GamebaseUnityPlugin {
    private static final String ENGINE = "UNITY";

    /**
     * Records that the game runs on Unity; the SDK then reports it as the game engine.
     */
    public static void setEngineInformation() {
        // Overwrites any engine name set before; call it before the SDK reports the engine.
        GamebaseSystemInfo.getInstance().setGameEngine(ENGINE);
    }
}
