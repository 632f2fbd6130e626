/*
 * Fills, once at construction, the map of SDK facts given to each IdP configuration. The sandbox
 * flag, the debug flag and the guest identifier are always put. The client id, zone type and
 * language codes are put only when they are not null.
 */
package com.pridalio.android.gamebase.auth

import com.cynovio.android.CynoVioSdk
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * The SDK's side of every IdP configuration (AuthProviderConfiguration's "sdk" map). Values the
 * SDK doesn't know are left out.
 */
internal class SdkInfoMap(
    isSandbox: Boolean,
    @Suppress("UNUSED_PARAMETER") launchingInfo: LaunchingInfo?,
    gbidClientId: String?
) : HashMap<String, Any>() {
    init {
        val systemInfo = GamebaseSystemInfo.getInstance()
        put("isSandbox", isSandbox)
        put("isDebugMode", CynoVioSdk.isDebugMode())
        // A value that isn't set leaves its key out, so readers find no key instead of a null.
        gbidClientId?.let { put("gbidClientId", it) }
        systemInfo.zoneType?.let { put("zoneType", it) }
        systemInfo.displayLanguageCode?.let { put("displayLanguageCode", it) }
        systemInfo.deviceLanguageCode?.let { put("deviceLanguageCode", it) }
        put("guestAccessToken", AuthProviderManager.guestIdentifier)
    }
}
