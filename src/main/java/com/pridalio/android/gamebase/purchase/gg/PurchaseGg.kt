package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.purchase.google.buildinfo.GoogleBuildInfo

/**
 * The class to provide the adapter version of this purchase adapter.
 */
object PurchaseGg : Purchasable {
    override fun getAdapterVersion(): String = GoogleBuildInfo.SDK_VERSION
}
