package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.config.ApiHandler
import com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter

/**
 * The IAP module that GamebaseCore.initialize creates: it initializes PurchaseIAPAdapter with the
 * launching's IAP settings and hands that adapter out for the purchase calls.
 */
class GamebaseToastIap(
    activity: Activity,
    webSocket: GamebaseWebSocket?,
    private val configuration: GamebaseToastIapConfiguration
) : GamebaseSystemInfo.OnSystemInfoListener {
    companion object {
        private const val TAG = "GamebaseToastIap"
    }

    /** The adapter the purchase calls go through; null before initialize() and after release(). */
    var purchaseAdapter: GamebaseToastPurchasable? = null
        /**
         * Only initialize() and release() change it.
         */
        private set
    private var apiHandler: ApiHandler? = null
    private var internalReport: GamebaseInternalReport? = null

    /**
     * Only an adapter version mismatch comes back here; a store setting error is kept by the
     * adapter and answers its later calls.
     */
    fun initialize(): GamebaseException? {
        // The adapter is published before init runs, so it is handed out even when init returns a
        // version mismatch.
        val adapter = PurchaseIAPAdapter()
        purchaseAdapter = adapter
        return adapter.init(configuration)
    }

    /**
     * Drops the adapter and handler; internalReport stays set.
     */
    fun release() {
        purchaseAdapter = null
        apiHandler = null
    }

    /**
     * Null clears the handler, as release() does.
     */
    fun setApiHandler(apiHandler: ApiHandler?) {
        this.apiHandler = apiHandler
    }

    fun setInternalReport(internalReport: GamebaseInternalReport) {
        this.internalReport = internalReport
    }

    override fun onSystemInfoChanged() {
        // The module keeps nothing of GamebaseSystemInfo: its settings came with the configuration.
        Logger.d(TAG, "onSystemInfoChanged(${configuration.getStoreCode()})")
    }
}
