package com.pridalio.android.gamebase.base.purchase

/**
 * A store's purchase adapter, found by PurchaseIAPAdapter through its static INSTANCE.
 */
interface Purchasable {
    /**
     * Each store adapter reports its own version string.
     */
    fun getAdapterVersion(): String
}
