package com.pridalio.android.gamebase.purchase.toastiap.handler

import com.cynovio.android.iap.IapStore
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.core.PurchaseManager

/**
 * The purchase handlers of one initialization: one for the configured store.
 */
internal class PurchaseContainer private constructor(
    private val appKey: String,
    private val handlerMap: Map<String, PurchaseHandler>
) {
    /**
     * Holds only the configured store's handler. getHandler builds a fresh fallback on each miss
     * and keeps none.
     */
    val handlers: Collection<PurchaseHandler>
        get() = handlerMap.values

    /**
     * The handler of a store code; a code this container does not serve gets a handler that
     * answers "Not supported module", its purchase answer going to PurchaseManager's callback.
     */
    fun getHandler(storeCode: String): PurchaseHandler = handlerMap[storeCode]
        ?: PurchaseHandler(storeCode, appKey, null).apply { setResultCallback(PurchaseManager.resultCallback) }

    companion object {
        @JvmStatic
        fun create(conf: GamebaseToastIapConfiguration): PurchaseContainer {
            // One store per initialization, so another store code needs a new container.
            val storeCode = conf.getStoreCode()
            val handler = PurchaseHandler(storeCode, conf.getAppKey(), IapStore.getStore(storeCode))
            return PurchaseContainer(conf.getAppKey(), mapOf(storeCode to handler))
        }
    }
}
