package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * A module that takes in each launching info the launching manager receives.
 */
public interface LaunchingInfoUpdateListener {
    /**
     * Called again for every later launching info, not just the first one.
     */
    void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);
}
