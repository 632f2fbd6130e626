/*
 * Stores a Google user's profile fields as strings under snake_case keys through the inherited
 * put, and reads them back through get with a cast to String. Each property pairs one key for both
 * directions, and getUserId and setUserId use "id".
 */
package com.pridalio.android.gamebase.auth.google.config

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class GoogleProfile : AuthProviderProfile() {
    override fun getUserId(): String {
        // The cast throws if "id" was never put or holds a non-string, and so does every getter
        // below for its own key.
        return get("id") as String
    }

    override fun setUserId(userId: String) {
        put("id", userId)
    }

    var displayName: String
        get() {
            return get("display_name") as String
        }
        set(displayName) {
            put("display_name", displayName)
        }

    var givenName: String
        get() {
            return get("given_name") as String
        }

        set(givenName) {
            put("given_name", givenName)
        }

    var familyName: String
        get() {
            return get("family_name") as String
        }
        set(familyName) {
            put("family_name", familyName)
        }

    var email: String
        get() {
            return get("email") as String
        }
        set(email) {
            put("email", email)
        }

    var photoUrl: String
        get() {
            return get("photo_url") as String
        }
        set(photoUrl) {
            put("photo_url", photoUrl)
        }
}
