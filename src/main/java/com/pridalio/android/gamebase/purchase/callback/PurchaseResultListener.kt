package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Listener for purchase result
 *
 */
interface PurchaseResultListener : PurchaseListener {
    /**
     * Callback for purchase result
     *
     * @param iapAppKey    iap appKey
     * @param storeCode   store code
     * @param itemSeq      item sequence
     * @param gamebaseProductId   game base product id
     * @param payload      payload
     * @param purchasableReceipt      [PurchasableReceipt]
     * @param gbException error data
     */
    fun onPurchaseResult(iapAppKey: String, storeCode: String?, itemSeq: Long?, gamebaseProductId: String?, payload: String?, purchasableReceipt: PurchasableReceipt?, gbException: GamebaseException?)
}
