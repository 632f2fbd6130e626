package com.pridalio.android.gamebase.purchase.callback

/**
 * All Listeners for purchase
 *
 */
interface PurchaseListener
