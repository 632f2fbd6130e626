// Stand-in for Play Games Services v2's Player: the device's local player, a new player with no images, level 1 and no friends.
package com.google.android.gms.games;

import android.net.Uri;

/**
 * The SDK's Player is an interface; here it is a final class, and the info getters give fixed
 * strings instead of info objects.
 */
public final class Player {
    private final String playerId;
    private final long retrievedTimestamp;

    Player(String playerId, long retrievedTimestamp) {
        this.playerId = playerId;
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public boolean isDataValid() {
        return playerId != null;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getTitle() {
        return "";
    }

    public String getDisplayName() {
        return "Player " + playerId;
    }

    public boolean hasHiResImage() {
        return false;
    }

    public Uri getHiResImageUri() {
        return Uri.EMPTY;
    }

    public boolean hasIconImage() {
        return false;
    }

    public Uri getIconImageUri() {
        return Uri.EMPTY;
    }

    public String getCurrentPlayerInfo() {
        return "{friendsListVisibilityStatus: UNKNOWN}";
    }

    public String getLevelInfo() {
        return "{currentLevel: 1, currentXpTotal: 0}";
    }

    public String getRelationshipInfo() {
        return "{friendStatus: NO_RELATIONSHIP}";
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public Uri getBannerImageLandscapeUri() {
        return Uri.EMPTY;
    }

    public Uri getBannerImagePortraitUri() {
        return Uri.EMPTY;
    }
}
