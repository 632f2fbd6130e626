/*
 * Connects the store-independent purchase interface to GbIapDelegate. init checks the configured
 * store code and adapter versions, then initializes the delegate on the UI thread and records any
 * failure in initializeResult. Every other public method first reads initializeResult and, if it
 * holds an error, passes that error to its callback. Otherwise the method forwards to the matching
 * delegate call and turns a failed result into a GamebaseException with IapResultConverter. The
 * two purchase overloads share the processingPurchase flag, and requestProductDetails rebuilds
 * itemSeqMap, which the itemSeq-based purchase uses to find market item IDs.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import com.cynovio.android.iap.IapStoreCode
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.reportFuncWithPayload
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.core.ErrorChecker
import com.pridalio.android.gamebase.purchase.toastiap.buildinfo.ToastIapVersion
import com.pridalio.android.gamebase.purchase.toastiap.buildinfo.isValidReceipt
import com.pridalio.android.gamebase.purchase.toastiap.delegate.GbIapDelegate
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.converter.IapResultConverter
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.util.StringUtils
import com.pridalio.android.gamebase.util.Utility
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class PurchaseIAPAdapter : GamebaseToastPurchasable {
    companion object {
        private val TAG = PurchaseIAPAdapter::class.java.simpleName
        /**
         * Domain for every error this class builds, except the one created in the initializeResult
         * getter, which uses TAG instead.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
    }

    /**
     * Set by both purchase overloads before they start delegate work. Cleared on every exit: the
     * delegate callback, a caught exception, or a failed product-ID lookup. While it is set, a new
     * purchase is rejected with error 4003.
     */
    private val processingPurchase = AtomicBoolean(false)
    /**
     * Maps itemSeq to marketItemId. It is cleared and refilled on each successful
     * requestProductDetails and read by requestProductId.
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    /**
     * Null only when no stored error is present and the delegate reports it is initialized. A
     * stored value that ErrorChecker counts as an error is returned first. Otherwise, until
     * GbIapDelegate.initialize succeeds, each read builds a fresh error with code 4001.
     */
    internal var initializeResult : GamebaseException? = null
        get() {
            // Errors stored by handleInitError or by a failed delegate initialize take priority
            // over the delegate's own state.
            if (ErrorChecker.isError(field)) {
                return field
            }

            if (GbIapDelegate.isInitialized().not()) {
                val errorMsg = "IapDelegate.isInitialized() is false."
                return GamebaseError.newErrorWithAppendMessage(TAG, 4001, errorMsg)
            }
            return null
        }
        private set

    /**
     * Used by init before any version check, so a store whose adapter class is not on the
     * classpath fails early with a stored init error.
     */
    private fun isPurchaseAdapterIncludedInBuild(storeCode: String) : Boolean {
        return try {
            Class.forName(getAdapterClassFullName(storeCode))
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private fun getAdapterClassFullName(storeCode: String) : String {
        // For a store code "XY" this yields
        // "com.pridalio.android.gamebase.purchase.xy.PurchaseXy". Lowercasing first means the
        // input's case does not matter.
        return "com.pridalio.android.gamebase.purchase.${storeCode.lowercase()}.Purchase${StringUtils.capitalize(storeCode.lowercase())}"
    }

    /**
     * Returns null only when every store adapter found on the classpath, and this adapter's
     * ToastIapVersion.VERSION, match Gamebase.getSDKVersion(), ignoring case. Each mismatch is
     * also logged and sent through reportVersionMismatched.
     */
    private fun getAdapterVersionError() : GamebaseException? {
        // For each store code, a class named like
        // "com.pridalio.android.gamebase.purchase.<code>.Purchase<Code>" is probed; for a code "ABC"
        // the adapter name is "PurchaseAbc". The first adapter whose version differs from the SDK
        // version ends the loop with an error, even if other adapters would match.
        val storeCodeList = Utility.getStringFieldValues(IapStoreCode::class.java.name, true)
        val sdkVersion = Gamebase.getSDKVersion()

        for (storeCode in storeCodeList) {
            try {
                val adapterName = "Purchase${StringUtils.capitalize(storeCode.lowercase())}"

                // Kotlin과 Java 모두 동작.
                // Java에서도 별다른 호출없이 클래스 바로 이용하기 위해 INSTANCE 사용.
                val clazz : Class<*> = Class.forName(getAdapterClassFullName(storeCode))
                // getDeclaredField only finds a field declared on the adapter class itself, so
                // each adapter is expected to expose a static INSTANCE, as a Kotlin object does.
                val instanceField : Field = clazz.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true

                // get(null) works because INSTANCE is static. The cast gives access to
                // getAdapterVersion through the Purchasable interface.
                val instance = instanceField.get(null) as Purchasable

                val adapterVersion = instance.getAdapterVersion()

                // For example, SDK version "2.5.0" and adapter version "2.5.0" pass, while "2.4.0"
                // ends the method with an error for that adapter.
                if (!sdkVersion.equals(adapterVersion, ignoreCase = true)) {
                    val errorMsg = "Gamebase.getSDKVersion($sdkVersion) != ${adapterName}.getAdapterVersion($adapterVersion)"
                    val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, errorMsg)

                    Logger.w(TAG, errorMsg)
                    reportVersionMismatched("Check Purchase Adapter Version($adapterName)", errorMsg)

                    return error
                }
            } catch (e: ClassNotFoundException) {
                // ignore
            }
        }

        // Reached only after every store adapter has passed or been skipped as absent. This
        // adapter's own version is checked last.
        if (!sdkVersion.equals(ToastIapVersion.VERSION, ignoreCase = true)) {
            val errorMsg = "Gamebase.getSDKVersion($sdkVersion) != PurchaseIAPAdapter(${ToastIapVersion.VERSION})"
            val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, errorMsg)

            Logger.w(TAG, errorMsg)
            reportVersionMismatched("Check Purchase Adapter Version(PurchaseIAPAdapter)", errorMsg)

            return error
        }

        return null
    }

    /**
     * Stores the error so that every later call fails with it through initializeResult. init still
     * returns null after calling this. If an internal report exists, the app key and init settings
     * are sent to it with the message.
     */
    private fun handleInitError(errorMsg: String, gbIapConfiguration: GamebaseToastIapConfiguration) {
        Logger.e(TAG, errorMsg)
        initializeResult = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, errorMsg)

        val report: GamebaseInternalReport? = GamebaseCore.getInstance().internalReport
        report?.reportInitError(gbIapConfiguration.getAppKey(), gbIapConfiguration.toPurchaseInitSettings(), errorMsg)
    }

    private fun isAvailableStore(storeCode: String) : Boolean {
        // The store code must exactly equal, with the same case, one of the String values taken
        // from IapStoreCode.
        val supportList = Utility.getStringFieldValues(IapStoreCode::class.java.name, true)

        return storeCode in supportList
    }

    internal fun setProcessingPurchase(flag: Boolean) {
        processingPurchase.set(flag)
    }

    private fun isProcessingPurchase() = processingPurchase.get()

    // region Private functions

    private fun createGbIapServiceNotInitGamebaseError(e: GbIapServiceNotInitException) : GamebaseException {
        // Keeps the delegate exception as the cause and uses code 4001, the same code used for
        // init failures.
        return GamebaseError.newError(DOMAIN, 4001, e)
    }

    /**
     * Resolves a market item ID for itemSeq. The callback receives a non-null ID exactly when the
     * error is null. A cached hit calls back synchronously; a miss goes through
     * requestProductDetails.
     */
    private fun requestProductId(activity: Activity, storeCode: String, itemSeq: Long, itemSeqMap: Map<Long, String>, callback : (String?, GamebaseException?) -> Unit) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")

        // The getter can build a new error object on every read, so it is read once into a local
        // to check and report the same instance.
        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        // Zero and negative sequences are rejected with error 3 before any cache or network
        // lookup.
        if (itemSeq < 1L) {
            val msg = "productId == isNullOrBlank(), itemSeq < 1"

            callback(null, GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                3,
                msg
            ))
            return
        }

        // A hit from an earlier successful requestProductDetails skips the delegate entirely.
        itemSeqMap[itemSeq]?.let {
            callback(it, null)
            return
        }

        try {
            // If the itemSeq required does not exist,
            // call requestProductDetails to set necessary information.
            requestProductDetails(activity, storeCode) { productsList, subsProductsList, error ->
                if (error != null) {
                    callback(null, error)
                    return@requestProductDetails
                }

                // By the time this runs, requestProductDetails has already refilled itemSeqMap, so
                // the next call for the same itemSeq hits the cache. Products come before
                // subscriptions here, so if an itemSeq appears in both lists, the product's ID is
                // chosen.
                val productId = (productsList.orEmpty() + subsProductsList.orEmpty())
                    .firstOrNull { it.itemSeq == itemSeq }
                    ?.marketItemId

                if (productId != null) {
                    callback(productId, null)
                } else {
                    callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "itemSeq($itemSeq) is not found."))
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    // endregion

    // region Public functions implemented GamebaseToastPurchasable

    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException? {
        // init returns non-null only for an adapter version mismatch. Every other setup failure is
        // stored in initializeResult and surfaces on the next call.
        Logger.d(TAG, "init($gbIapConfiguration)")

        // The checks run in order: the adapter class is in the build, the versions match, the
        // store code is supported, and the console defines an ID for the store. Only the first
        // failure is recorded.
        val storeCode = gbIapConfiguration.getStoreCode()

        // Verify that the store plugin is included in the build.
        if (isPurchaseAdapterIncludedInBuild(storeCode).not()) {
            handleInitError("Please check correct Gamebase IAP adapter (gamebase-adapter-purchase-) for $storeCode is included in the build.gradle.", gbIapConfiguration)
            return null
        }

        getAdapterVersionError()?.let {
            return it
        }

        // Validate the supported store.
        if (isAvailableStore(storeCode).not()) {
            handleInitError(
                "The storeCode($storeCode) module is not supported by nhn cloud." +
                "Available Store codes are " + Utility.getStringFieldValues(IapStoreCode::class.java.name, true),
                gbIapConfiguration
            )
            return null
        }

        // Validate store settings.
        val storeIdMap = gbIapConfiguration.getStoreIdMap()
        // The store code must also be a key of the store ID map supplied by the console
        // configuration.
        if (storeIdMap.containsKey(storeCode).not()) {
            handleInitError(
                "The storeCode($storeCode) is not defined in Gamebase IAP Console. " +
                "Please refer to console guide. https://docs.cynovio.com/en/Game/Gamebase/en/oper-purchase/",
                gbIapConfiguration
            )
            return null
        }

        val report: GamebaseInternalReport? = GamebaseCore.getInstance().internalReport
        // Reached only when every check above has passed. The report is called with all arguments
        // null.
        report?.reportInitError(null, null, null)

        // Perform initialization of IapManager.
        gbIapConfiguration.getActivity().runOnUiThread {
            Logger.v(TAG, "GbIapDelegate.initialize()")

            try {
                GbIapDelegate.initialize(gbIapConfiguration)
                // Clears any error stored by an earlier failed init, so a successful retry makes
                // the adapter usable.
                initializeResult = null
            } catch (e: Exception) {
                e.printStackTrace()

                // An empty app key gets its own message. Any other exception message includes the
                // exception text and its stack trace.
                val errorMsg: String = if (gbIapConfiguration.getAppKey().isEmpty()) {
                    "The app key of the IAP is empty.\nThis is not a normal situation."
                } else {
                    "Exception from GbIapDelegate.initialize().\nError Message : ${e.message}\nStack Trace : ${StringUtils.getStackTraceString(e)}"
                }

                Logger.e(TAG, errorMsg)
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, errorMsg, e)
                initializeResult = error
                reportFuncWithPayload("PurchaseIAPAdapter.init()", errorMsg, error)
            }
        }
        return null
    }

    /**
     * Purchase by itemSeq. It resolves the market item ID through requestProductId, then calls
     * GbIapDelegate.purchase with the payload as a string. The callback is invoked once per call,
     * with either a receipt or an error.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        // The check and the set that follows are separate calls. Any error before the flag is set
        // returns without touching it.
        if (isProcessingPurchase()) {
            Logger.w(TAG,"Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        try {
            requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, error ->
                if (error == null) {
                    // productId is non-null here because requestProductId passes a null error only
                    // together with a found ID.
                    val purchaseParams = PurchaseParams.Builder()
                        .setMarketItemId(productId!!)
                        .setPayload(gamebasePayload.toString())
                        .build()

                    try {
                        GbIapDelegate.purchase(activity, storeCode, purchaseParams) { resultStoreCode, result, receipt ->
                            setProcessingPurchase(false)

                            // The caller receives the receipt before any report is made. Receipts
                            // that fail isValidReceipt are additionally sent to the internal
                            // report.
                            if (result.isSuccess) {
                                Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $receipt")
                                callback(receipt, null)

                                if (receipt.isValidReceipt().not()) {
                                    val report: GamebaseInternalReport? = GamebaseCore.getInstance().internalReport
                                    report?.reportPurchase(receipt)
                                }
                            } else {
                                // Failed store results are turned into a GamebaseException under
                                // DOMAIN, so the caller never receives a raw delegate result.
                                val gamebaseException = IapResultConverter.convert(result, DOMAIN)
                                Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $gamebaseException")
                                callback(null, gamebaseException)
                            }
                        }
                    } catch (e: GbIapInProgressException) {
                        // The delegate refused to start because a purchase was already running.
                        // This gets the same 4003 code as the local in-progress check.
                        setProcessingPurchase(false)

                        callback(null, GamebaseError.newError(DOMAIN, 4003, e))
                    } catch (e: GbIapServiceNotInitException) {
                        setProcessingPurchase(false)

                        callback(null, createGbIapServiceNotInitGamebaseError(e))
                    }
                } else {
                    // A lookup failure, such as itemSeq not found or invalid, must clear the flag;
                    // otherwise later purchases would be rejected with 4003.
                    setProcessingPurchase(false)
                    callback(null, error)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            setProcessingPurchase(false)
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Forwards to queryPurchasableDetails with the given configuration. The receipt list is passed
     * through as the delegate returns it.
     */
    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        try {
            GbIapDelegate.queryPurchasableDetails(activity, storeCode, purchasableConfiguration) { resultStoreCode, result, receipts ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $receipts")
                    callback(receipts, null)
                } else {
                    val gamebaseException = IapResultConverter.convert(result, DOMAIN)
                    Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $gamebaseException")
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Unlike the other methods, activity may be null here and is passed to queryPurchasable as is.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        try {
            GbIapDelegate.queryPurchasable(activity, storeCode, purchasableConfiguration) { resultStoreCode, result, receipts ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $receipts")
                    callback(receipts, null)

                    // The caller is answered first. Then each receipt that fails isValidReceipt is
                    // reported one by one; a null list reports nothing.
                    receipts?.forEach { receipt ->
                        if (receipt.isValidReceipt().not()) {
                            val report: GamebaseInternalReport? = GamebaseCore.getInstance().internalReport
                            report?.reportPurchase(receipt)
                        }
                    }
                } else {
                    val gamebaseException = IapResultConverter.convert(result, DOMAIN)
                    Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $gamebaseException")
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * On success, itemSeqMap is emptied and refilled before the callback runs, so IDs no longer
     * returned by the store are dropped. On failure, the map keeps its previous contents.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, null, initializeResult)
            return
        }

        try {
            GbIapDelegate.requestProductDetails(activity, storeCode) { resultStoreCode, result, productsList, subsProductsList ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $productsList, $subsProductsList")

                    // Products are written first and subscriptions second, so if an itemSeq
                    // appears in both lists, the subscription's ID stays in the map.
                    itemSeqMap.clear()

                    productsList?.forEach {
                        itemSeqMap[it.itemSeq] = it.marketItemId
                    }
                    subsProductsList?.forEach {
                        itemSeqMap[it.itemSeq] = it.marketItemId
                    }

                    callback(productsList, subsProductsList, null)
                } else {
                    val gamebaseException = IapResultConverter.convert(result, DOMAIN)
                    Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $gamebaseException")
                    callback(null, null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * The isIncludeExpiredSubscriptions flag from the configuration decides whether
     * getPurchaseHistoryWithExpired is asked for expired subscriptions too.
     */
    override fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    ) {
        val isIncludeExpiredSubscriptions = purchasableConfiguration.isIncludeExpiredSubscriptions
        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $isIncludeExpiredSubscriptions)")

        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        try {
            GbIapDelegate.getPurchaseHistoryWithExpired(activity, storeCode, isIncludeExpiredSubscriptions) { resultStoreCode, result, statusList ->
                if (result.isSuccess) {
                    Logger.d(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $statusList")
                    callback(statusList, null)
                } else {
                    val gamebaseException = IapResultConverter.convert(result, DOMAIN)
                    Logger.w(TAG, "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $gamebaseException")
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Purchase by market item ID. It skips the itemSeq lookup but otherwise follows the same flag,
     * error and report handling as the itemSeq overload, and also passes developerPayload to the
     * store.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        val initializeResult = initializeResult
        if (initializeResult != null) {
            callback(null, initializeResult)
            return
        }

        if (isProcessingPurchase()) {
            Logger.w(TAG,"Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        // This modifies the caller's JSONObject and replaces any existing gamebaseProductId key
        // before the payload is turned into a string.
        gamebasePayload.put("gamebaseProductId", gamebaseProductId)

        val purchaseParams = PurchaseParams.Builder()
            .setMarketItemId(marketItemId)
            .setPayload(gamebasePayload.toString())
            .setDeveloperPayload(developerPayload)
            .build()

        try {
            // The flag is cleared at the top of the callback, so a new purchase may start as soon
            // as the result arrives, even while the caller is still handling it.
            GbIapDelegate.purchase(activity, storeCode, purchaseParams) { resultStoreCode, result, receipt ->
                setProcessingPurchase(false)

                if (result.isSuccess) {
                    Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $receipt")
                    callback(receipt, null)

                    // As in the itemSeq overload, a receipt failing isValidReceipt is reported
                    // after the caller has received it.
                    if (receipt.isValidReceipt().not()) {
                        val report: GamebaseInternalReport? = GamebaseCore.getInstance().internalReport
                        report?.reportPurchase(receipt)
                    }
                } else {
                    val gamebaseException = IapResultConverter.convert(result, DOMAIN)
                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $gamebaseException")
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapInProgressException) {
            setProcessingPurchase(false)

            callback(null, GamebaseError.newError(DOMAIN, 4003, e))
        } catch (e: GbIapServiceNotInitException) {
            // Both caught exceptions clear the flag because the delegate callback will not run for
            // this call.
            setProcessingPurchase(false)

            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    // endregion
}
