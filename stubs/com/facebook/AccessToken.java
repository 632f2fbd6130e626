// Stand-in for the Facebook SDK's AccessToken: the local user's token, kept in the app's preferences; a refresh issues a new token for the same user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public final class AccessToken {
    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = FacebookSdk.preferences().getString("token", null);
        String userId = FacebookSdk.preferences().getString("user_id", null);
        return token == null ? null : new AccessToken(token, userId);
    }

    /**
     * Signs in the device's local user (created at the first sign-in) with a new token.
     */
    public static AccessToken signInLocalUser() {
        String userId = FacebookSdk.preferences().getString("local_user_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
            FacebookSdk.preferences().edit().putString("local_user_id", userId).apply();
        }
        return issue(userId);
    }

    private static AccessToken issue(String userId) {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId);
        FacebookSdk.preferences().edit().putString("token", accessToken.token).putString("user_id", userId).apply();
        return accessToken;
    }

    public static void clearCurrentAccessToken() {
        FacebookSdk.preferences().edit().remove("token").remove("user_id").apply();
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken current = getCurrentAccessToken();
            if (current == null) {
                if (callback != null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh."));
                }
                return;
            }
            AccessToken refreshed = issue(current.userId);
            if (callback != null) {
                callback.OnTokenRefreshed(refreshed);
            }
        });
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
