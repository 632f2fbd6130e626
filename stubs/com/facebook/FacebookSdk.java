// Stand-in for the Facebook SDK's FacebookSdk: keeps the app id, client token and app context that the local sign-in stand-ins use.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean debugEnabled;
    private static Context applicationContext;

    /**
     * A fixed text here, where the SDK returns its version number.
     */
    public static String getSdkVersion() {
        return "local stand-in";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    /**
     * Needs the app id first, as the SDK does.
     */
    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized.");
        }
        applicationContext = context.getApplicationContext();
    }

    /**
     * The signed-in user and token live in the app's preferences, as the SDK keeps them across runs.
     */
    static SharedPreferences preferences() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext.getSharedPreferences("com.facebook.stand_in", Context.MODE_PRIVATE);
    }
}
