package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable

/**
 * The class to provide the adapter version of this purchase adapter.
 */
object PurchaseGg : Purchasable {
    /**
     * The version is a fixed literal, so it changes only when this line is edited.
     */
    override fun getAdapterVersion(): String = "2.67.0"
}
