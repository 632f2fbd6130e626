/*
 * Declares the calls the IAP module exposes. init answers synchronously with an exception or null;
 * each of the other calls answers asynchronously through a callback that receives the result and
 * an exception, and every call names the store by storeCode.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The purchase calls of the IAP module; each result comes to the callback, with a null
 * exception on success.
 */
interface GamebaseToastPurchasable {
    /**
     * Null means success, the same test ErrorChecker.isError applies.
     */
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException?

    fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    /**
     * Names the item by its store id and Gamebase product id, where the other overload uses
     * itemSeq, and can carry a developer payload.
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    /**
     * The configuration's isIncludeExpiredSubscriptions decides whether expired subscriptions are
     * included.
     */
    fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    )

    /**
     * The activity is nullable only in this call.
     */
    fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    )

    /**
     * The callback gets two item lists and the exception.
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit
    )

    /**
     * Each status in the result pairs a store item with its payment, token and expiry time.
     */
    fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    )
}
