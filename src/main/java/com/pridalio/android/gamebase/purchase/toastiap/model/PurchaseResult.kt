package com.pridalio.android.gamebase.purchase.toastiap.model

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * One purchase as the store answered it: its result and, when paid, its receipt.
 */
class PurchaseResult(val result: IapResult, val receipt: PurchasableReceipt?) {
    val isSuccess: Boolean
        get() = result.isSuccess

    /**
     * The opposite of isSuccess; both read only the IapResult, never whether a receipt is present.
     */
    val isFailure: Boolean
        get() = !result.isSuccess
}
