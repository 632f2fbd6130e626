// Stand-in for the device's push token service: hands out this app install's push token, no network.
package pushtoken;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The token is made once per app install and kept in the app's own preferences, so every call on
 * this device gives the same token until the app's data is cleared.
 */
public final class PushTokenService {
    private static final String PREFERENCES_NAME = "pushtoken";
    private static final String KEY_TOKEN = "token";

    private PushTokenService() {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
