// Stand-in for Play Games Services v2's PlayGamesSdk: keeps the app context whose preferences hold the device's local player.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

public final class PlayGamesSdk {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static SharedPreferences preferences() {
        if (applicationContext == null) {
            throw new IllegalStateException("PlayGamesSdk.initialize() must be called first.");
        }
        return applicationContext.getSharedPreferences("com.google.android.gms.games.stand_in", Context.MODE_PRIVATE);
    }
}
