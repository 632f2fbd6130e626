package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException

import org.json.JSONObject

/**
 * Listener to get result of purchase initialization
 *
 */
interface PurchaseInitListener : PurchaseListener {
    /**
     * Callback for initialization result
     *
     * @param iapAppKey  iap appKey
     * @param gbException error data
     */
    fun onPurchaseInit(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?)
}
