/*
 * Declares a suspending logout and adds a callback overload that runs it through
 * CoroutineLauncher, handing the exception, or null on success, to an optional callback.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.util.CoroutineLauncher

interface Logoutable {

    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineLauncher.launch("Logoutable.logout") {
            val exception = logout(userId, accessToken)
            callback?.onCallback(exception)
        }
    }
    suspend fun logout(userId: String, accessToken: String): GamebaseException?
}
