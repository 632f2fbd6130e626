package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback

/**
 * Withdraws the user from the Gamebase server; the callback runs on the main thread.
 */
interface Withdrawable {
    /**
     * A null error in the callback means the withdrawal succeeded.
     */
    fun withdraw(userId: String?, accessToken: String?, callback: GamebaseCallback)
}
