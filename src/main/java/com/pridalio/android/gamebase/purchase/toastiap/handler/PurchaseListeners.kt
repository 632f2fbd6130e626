package com.pridalio.android.gamebase.purchase.toastiap.handler

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult

/** The batch of purchase results a handler's store reports. */
fun interface ResultCallback {
    /**
     * From PurchaseHandler, a successful batch may be empty, and a failed one holds a single
     * result with no receipt.
     */
    fun onResult(storeCode: String, results: List<PurchaseResult>)
}

/** The answer to the pending purchase. */
fun interface PurchaseListener {
    fun onResult(storeCode: String, result: PurchaseResult, receipt: PurchasableReceipt?)
}

/** A purchase result that answers no pending purchase (a promotion, a deferred payment). */
fun interface PurchaseResultListener {
    fun onResult(storeCode: String, result: PurchaseResult)
}

/** The items of a store, products and subscriptions apart. */
fun interface ProductDetailsListener {
    /**
     * Both lists are null when the store gave no items list, or when no store serves the code.
     */
    fun onResult(storeCode: String, result: IapResult, products: List<PurchasableItem>?, subscriptions: List<PurchasableItem>?)
}

/** The purchases a query finds. */
fun interface ProductListener {
    /**
     * receipts is null when the store gave no list, or when no store serves the code.
     */
    fun onResult(storeCode: String, result: IapResult, receipts: List<PurchasableReceipt>?)
}

/** The subscriptions a history query finds. */
fun interface PurchaseHistoryListener {
    /**
     * statuses is null when the store gave no list, or when no store serves the code.
     */
    fun onResult(storeCode: String, result: IapResult, statuses: List<PurchasableSubscriptionStatus>?)
}
