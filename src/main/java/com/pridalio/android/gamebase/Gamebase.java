package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * The SDK's static API for the game and the engine plug-ins.
 */
public class Gamebase {
    /**
     * The SDK's own version, not the server API version.
     */
    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * Hands a result of an activity the SDK started on to its modules.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null until a login has been made or restored.
     */
    public static String getLastLoggedInProvider() {
        return GamebaseAuthImpl.getInstance().getLastLoggedInProvider();
    }

    /**
     * Null while no user is logged in.
     */
    public static String getUserID() {
        return GamebaseAuthImpl.getInstance().getUserId();
    }

    public static boolean isSuccess(GamebaseException exception) {
        // Per GamebaseCallback, a null exception means success.
        return GamebaseError.isSuccess(exception);
    }

    public static class Launching {
        /**
         * The launching info of the current initialize(); null before its launching has answered.
         */
        public static LaunchingInfo getLaunchingInformations() {
            return GamebaseCore.getInstance().getLaunchingInfo();
        }
    }

    public static class WebView {
        /**
         * Closes the popup web view shown over the activity.
         */
        public static void closeWebView(Activity activity) {
            // Closes only the popup shown last over this activity. With none open, it does
            // nothing.
            ActivityHelper.closeWebView(activity);
        }
    }
}
