package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.util.DeviceInfo;

/**
 * What the SDK knows of the device and the app, shared by the modules.
 */
public class GamebaseSystemInfo {
    private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();

    public static GamebaseSystemInfo getInstance() {
        return instance;
    }

    public String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }
}
