package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Listener to get purchasable receipt
 *
 */
interface PurchasableReceiptListener : PurchaseListener {
    /**
     * Callback to purchasable receipt
     *
     * @param storeCode   store code
     * @param purchasableReceipt purchasable receipt
     */
    fun onReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt)
}
