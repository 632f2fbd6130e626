// Stand-in for Play Games Services v2's PlayGames: the clients of the local sign-in.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        PlayGamesSdk.preferences();
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        PlayGamesSdk.preferences();
        return new PlayersClient();
    }
}
