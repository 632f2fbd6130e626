package com.pridalio.android.gamebase.auth.facebook.config

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONException
import org.json.JSONObject

/**
 * The Graph API "me" fields as given (id, name, email, ...); the Facebook user id is "id".
 */
class FacebookProfile @Throws(JSONException::class) constructor(jsonProfile: JSONObject) : AuthProviderProfile() {
    init {
        val keys = jsonProfile.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Values are copied as org.json gives them: nested objects stay JSONObject, and JSON
            // null stays JSONObject.NULL.
            put(key, jsonProfile.get(key))
        }
    }
}
