package com.pridalio.android.gamebase.auth.gpgs_v2.config

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * Profile values live in the inherited map under fixed keys, and each property reads or writes its
 * own key.
 */
internal class GpgsPlayerProfile : AuthProviderProfile() {

    /**
     * The id for player
     */
    var playerId: String
        get() = this["PlayerId"] as String
        set(value) {
            this["PlayerId"] = value
        }

    /**
     * The title for player
     */
    var title: String
        get() = this["Title"] as String
        set(value) {
            this["Title"] = value
        }

    /**
     * DisplayName of player.
     *
     */
    var displayName: String
        get() = this["DisplayName"] as String
        set(value) {
            this["DisplayName"] = value
        }

    /**
     * Boolean value if a High Resolute image can be retrieved.
     */
    var hasHiResImage : Boolean
        get() = if (containsKey("HasHiResImage")) this["HasHiResImage"] as Boolean else false
        set(value) {
            this["HasHiResImage"] = value
        }

    /**
     * Uri to be used to get the High Resolute image.
     */
    var hiResImageUri: String
        get() = this["HiResImageUri"] as String
        set(value) {
            this["HiResImageUri"] = value
        }

    /**
     * Boolean value if a Icon image can be retrieved.
     */
    var hasIconImage : Boolean
        get() = if (containsKey("HasIconImage")) this["HasIconImage"] as Boolean else false
        set(value) {
            this["HasIconImage"] = value
        }

    /**
     * Uri to be used to get the Player Icon image
     */
    var iconImageUri: String
        get() = this["IconImageUri"] as String
        set(value) {
            this["IconImageUri"] = value
        }

    /**
     * The CurrentPlayerInfo for player.
     */
    var currentPlayerInfo: String
        get() = this["CurrentPlayerInfo"] as String
        set(value) {
            this["CurrentPlayerInfo"] = value
        }

    /**
     * The LevelInfo for player.
     */
    var levelInfo: String
        get() = this["LevelInfo"] as String
        set(value) {
            this["LevelInfo"] = value
        }

    /**
     * The RelationshipInfo for player.
     */
    var relationshipInfo: String
        get() = this["RelationshipInfo"] as String
        set(value) {
            this["RelationshipInfo"] = value
        }

    /**
     * Time when the player information was retrieved.
     */
    var retrievedTimestamp: Long
        get() = if (containsKey("RetrievedTimestamp")) this["RetrievedTimestamp"] as Long else 0L
        set(value) {
            this["RetrievedTimestamp"] = value
        }

    /**
     *
     * The BannerImageLandscape for player.
     */
    var bannerImageLandscapeUri: String
        get() = this["BannerImageLandscapeUri"] as String
        set(value) {
            this["BannerImageLandscapeUri"] = value
        }

    /**
     * The BannerImagePortrait for player.
     */
    var bannerImagePortraitUri: String
        get() = this["BannerImagePortraitUri"] as String
        set(value) {
            this["BannerImagePortraitUri"] = value
        }
}
