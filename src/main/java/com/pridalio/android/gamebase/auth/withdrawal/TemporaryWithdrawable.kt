package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo

/**
 * A withdrawal that becomes final after a grace period, unless cancelled before; callbacks run on
 * the main thread.
 */
interface TemporaryWithdrawable {
    /**
     * The info's gracePeriodDate is when the withdrawal becomes final.
     */
    fun requestTemporaryWithdrawal(userId: String?, accessToken: String?, callback: GamebaseDataCallback<TemporaryWithdrawalInfo>)

    /**
     * Cancels a withdrawal asked for earlier, which has meaning only before its gracePeriodDate.
     */
    fun cancelTemporaryWithdrawal(userId: String?, accessToken: String?, callback: GamebaseCallback)
}
