package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Hands an adapter's logout on to the caller's callback as a success.
 */
internal class LogoutCallback(
    private val providerName: String?,
    private val callback: GamebaseCallback?
) : AuthProvider.LogoutCallback {
    override fun onLogout() {
        Logger.d("AuthProviderManager", "Logout successful($providerName)")
        // A null error tells the caller the logout succeeded. With no callback, the logout is only
        // logged.
        callback?.onCallback(null)
    }
}
