// Stand-in for Play Games Services v2's GamesSignInClient: signs the device's local player in (no Play services, no network) and issues one-time server auth codes (playerIdOf answers whose code it is, as Google answers a server); a test's own call to cancelNextSignIn makes the next sign-in a cancelled one.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class GamesSignInClient {
    private static boolean cancelNextSignIn;
    /** Each server auth code handed out to its player id, kept in memory. */
    private static final Map<String, String> serverAuthCodes = Collections.synchronizedMap(new HashMap<>());

    GamesSignInClient() {
    }

    /**
     * The next signIn() ends as if the player backed out of the sign-in screen.
     */
    public static synchronized void cancelNextSignIn() {
        cancelNextSignIn = true;
    }

    private static synchronized boolean takeCancelNextSignIn() {
        boolean cancel = cancelNextSignIn;
        cancelNextSignIn = false;
        return cancel;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(isSignedIn()));
    }

    public Task<AuthenticationResult> signIn() {
        if (takeCancelNextSignIn()) {
            return Task.forCanceled();
        }
        if (PlayGamesSdk.preferences().getString("player_id", null) == null) {
            String playerId = "g" + (1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            PlayGamesSdk.preferences().edit().putString("player_id", playerId).apply();
        }
        PlayGamesSdk.preferences().edit().putBoolean("signed_in", true).apply();
        return Task.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Task.forException(new IllegalArgumentException("serverClientId is empty"));
        }
        if (!isSignedIn()) {
            return Task.forException(new IllegalStateException("No player is signed in."));
        }
        String serverAuthCode = "4/" + UUID.randomUUID();
        serverAuthCodes.put(serverAuthCode, PlayGamesSdk.preferences().getString("player_id", null));
        return Task.forResult(serverAuthCode);
    }

    /**
     * The player a server auth code handed out here belongs to, or null for one this stand-in did not hand out.
     */
    public static String playerIdOf(String serverAuthCode) {
        return serverAuthCodes.get(serverAuthCode);
    }

    static boolean isSignedIn() {
        return PlayGamesSdk.preferences().getBoolean("signed_in", false);
    }
}
