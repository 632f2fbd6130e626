package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * The end of a launching request: the launching info, or the error that kept it from coming.
 */
public interface LaunchingCallback {
    /**
     * LaunchingManager calls this with the info and error as the request produced them, before the
     * launch listeners hear of the result.
     */
    void onLaunchingResult(LaunchingInfo launchingInfo, GamebaseException exception);
}
