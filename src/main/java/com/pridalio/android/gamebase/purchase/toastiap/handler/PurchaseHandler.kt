/*
 * Wraps one IapStore client. start connects with the app key and routes each purchase update
 * through notifyPurchases to the result callback, while the query methods answer their own
 * listeners directly. The callback is the shared state, set by setResultCallback. A launched
 * purchase is answered only through that callback, since purchase takes no listener.
 */
package com.pridalio.android.gamebase.purchase.toastiap.handler

import android.app.Activity
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapStore
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.core.createNotSupportedResult
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult

/**
 * Runs PurchaseManager's calls on one store's billing client and turns its answers into
 * Gamebase types. Without a client (a store code the container does not serve) every call
 * answers "Not supported module".
 */
internal class PurchaseHandler(
    private val storeCode: String,
    private val appKey: String,
    private val store: IapStore?
) {
    /**
     * Read with a null-safe call, so results reported before this is set are dropped.
     */
    private var resultCallback: ResultCallback? = null

    fun setResultCallback(callback: ResultCallback) {
        resultCallback = callback
    }

    fun start() {
        // With no client there is no connection, so no purchase updates ever arrive.
        store?.connect(appKey) { result, purchases -> notifyPurchases(result, purchases) }
    }

    fun dispose() {
        store?.disconnect()
    }

    /**
     * Queries current consumable purchases; queryPurchasableDetails does the same for
     * subscriptions.
     */
    fun queryPurchasable(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductListener) {
        queryReceipts(IapStore.Item.CONSUMABLE, listener)
    }

    fun queryPurchasableDetails(activity: Activity?, configuration: PurchasableConfiguration, listener: ProductListener) {
        queryReceipts(IapStore.Item.SUBSCRIPTION, listener)
    }

    fun queryPurchasableList(activity: Activity?, listener: ProductDetailsListener) {
        val store = store ?: return listener.onResult(storeCode, createNotSupportedResult(), null, null)
        store.queryItems { result, items ->
            val (subscriptions, products) = items.orEmpty().partition { it.type == IapStore.Item.SUBSCRIPTION }
            val toItem = { item: IapStore.Item -> PurchasableItem(item.itemSeq, item.marketItemId) }
            // A null items list gives null for both lists rather than empty ones, which lets the
            // listener tell a failed query from an empty store. For example, two consumables and
            // one subscription give lists of sizes 2 and 1.
            listener.onResult(storeCode, result, items?.let { products.map(toItem) }, items?.let { subscriptions.map(toItem) })
        }
    }

    fun getPurchaseHistory(activity: Activity?, includeExpiredSubscriptions: Boolean, listener: PurchaseHistoryListener) {
        val store = store ?: return listener.onResult(storeCode, createNotSupportedResult(), null)
        store.queryPurchases(IapStore.Item.SUBSCRIPTION, includeExpiredSubscriptions) { result, purchases ->
            listener.onResult(storeCode, result, purchases?.map {
                PurchasableSubscriptionStatus(it.item.marketItemId, it.paymentSeq, it.purchaseToken, it.expiryTime)
            })
        }
    }

    fun purchase(activity: Activity, params: PurchaseParams) {
        val started = store?.launchPurchase(params.productId, params.payload, params.developerPayload)
            ?: createNotSupportedResult()
        // Only a failed launch is reported here, as a one-element batch with no receipt; a started
        // purchase is not reported by this method.
        if (!started.isSuccess) {
            resultCallback?.onResult(storeCode, listOf(PurchaseResult(started, null)))
        }
    }

    private fun queryReceipts(type: String, listener: ProductListener) {
        // Without a client the listener is answered synchronously, before this method returns.
        val store = store ?: return listener.onResult(storeCode, createNotSupportedResult(), null)
        store.queryPurchases(type, false) { result, purchases ->
            listener.onResult(storeCode, result, purchases?.map { toReceipt(it) })
        }
    }

    private fun notifyPurchases(result: IapResult, purchases: List<IapStore.Purchase>?) {
        // Success gives one result per purchase, all sharing the same IapResult, or an empty batch
        // when the list is null or empty. Failure gives a single result with no receipt.
        val results = if (result.isSuccess) {
            purchases.orEmpty().map { PurchaseResult(result, toReceipt(it)) }
        } else {
            listOf(PurchaseResult(result, null))
        }
        resultCallback?.onResult(storeCode, results)
    }

    private fun toReceipt(purchase: IapStore.Purchase) = PurchasableReceipt(
        purchase.paymentSeq,
        purchase.purchaseToken,
        purchase.item.marketItemId,
        purchase.item.price,
        purchase.payload
    )
}
