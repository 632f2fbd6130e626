package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Hands an adapter's withdrawal on to the caller's callback as a success.
 */
internal class WithdrawCallback(
    private val providerName: String?,
    private val callback: GamebaseCallback?
) : AuthProvider.WithdrawCallback {
    override fun onWithdraw() {
        Logger.d("AuthProviderManager", "Withdraw successful($providerName)")
        // A null error tells the caller the withdrawal succeeded. With no callback, it is only
        // logged.
        callback?.onCallback(null)
    }
}
