/*
 * Forwards each purchase and query call from the adapter to PurchaseManager, but only after
 * checking that PurchaseManager reports itself initialized. isInitialized and initialize pass
 * straight through without that check. The only state involved is PurchaseManager's initialized
 * flag, so initialize must finish before any other call. Otherwise the call throws before it
 * reaches PurchaseManager, and its listener is not called.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.core.PurchaseManager
import com.pridalio.android.gamebase.purchase.toastiap.handler.ProductDetailsListener
import com.pridalio.android.gamebase.purchase.toastiap.handler.ProductListener
import com.pridalio.android.gamebase.purchase.toastiap.handler.PurchaseHistoryListener
import com.pridalio.android.gamebase.purchase.toastiap.handler.PurchaseListener
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams

/**
 * The front of PurchaseManager for PurchaseIAPAdapter: a call before initialize() fails with
 * GbIapServiceNotInitException.
 */
internal object GbIapDelegate {
    fun isInitialized(): Boolean = PurchaseManager.isInitialized

    /**
     * InterruptedException comes from PurchaseManager.initialize; declaring it lets Java callers
     * catch it as a checked exception.
     */
    @Throws(InterruptedException::class)
    fun initialize(conf: GamebaseToastIapConfiguration) = PurchaseManager.initialize(conf)

    /**
     * GbIapInProgressException is declared for the forwarded PurchaseManager.purchase; the check
     * in this method throws only the not-initialized one.
     */
    @Throws(GbIapInProgressException::class, GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, storeCode: String, params: PurchaseParams, listener: PurchaseListener) {
        checkInitialized()
        PurchaseManager.purchase(activity, storeCode, params, listener)
    }

    /**
     * The activity may be null here, and it is passed on as is.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasable(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: ProductListener) {
        checkInitialized()
        PurchaseManager.queryPurchasable(activity, storeCode, configuration, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasableDetails(activity: Activity, storeCode: String, configuration: PurchasableConfiguration, listener: ProductListener) {
        checkInitialized()
        PurchaseManager.queryPurchasableDetails(activity, storeCode, configuration, listener)
    }

    /**
     * The listener gets products and subscriptions as two separate lists.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun requestProductDetails(activity: Activity, storeCode: String, listener: ProductDetailsListener) {
        checkInitialized()
        PurchaseManager.queryPurchasableList(activity, storeCode, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun getPurchaseHistoryWithExpired(activity: Activity, storeCode: String, includeExpired: Boolean, listener: PurchaseHistoryListener) {
        checkInitialized()
        PurchaseManager.getPurchaseHistory(activity, storeCode, includeExpired, listener)
    }

    /**
     * Reads PurchaseManager's flag afresh on each call, so the result follows whatever state
     * PurchaseManager has at that moment.
     */
    private fun checkInitialized() {
        if (!PurchaseManager.isInitialized) {
            throw GbIapServiceNotInitException("The purchase service is not initialized. Call IapDelegate.initialize() first.")
        }
    }
}
