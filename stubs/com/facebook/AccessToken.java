// Stand-in for the Facebook SDK's AccessToken: the local user's token, kept in the app's preferences; a refresh issues a new token for the same user; userIdOf answers whose issued token it is, as Facebook answers a server.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Tokens here carry only a token and user id, with no expiry, permissions or app id, unlike the
 * SDK's AccessToken.
 */
public final class AccessToken {
    /** Each token issued here to its user id, kept in memory. */
    private static final Map<String, String> issuedTokens = Collections.synchronizedMap(new HashMap<>());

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

    /**
     * The user a token issued here belongs to, or null for a token this stand-in did not issue.
     */
    public static String userIdOf(String token) {
        return issuedTokens.get(token);
    }

    private static AccessToken issue(String userId) {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId);
        issuedTokens.put(accessToken.token, userId);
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
