// Stand-in for Play Games Services v2's PlayersClient: the signed-in local player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.isSignedIn()) {
            return Task.forException(new IllegalStateException("No player is signed in."));
        }
        String playerId = PlayGamesSdk.preferences().getString("player_id", null);
        return Task.forResult(new Player(playerId, System.currentTimeMillis()));
    }
}
