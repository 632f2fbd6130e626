@file:JvmName("ReceiptValidator")

package com.pridalio.android.gamebase.purchase.toastiap.buildinfo

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Validates that the receipt contains all required fields.
 *
 * @return `true` if the receipt contains payment sequence, purchase token and a price that is not zero or below.
 */
fun PurchasableReceipt?.isValidReceipt(): Boolean {
    // Null, an empty payment sequence or token, or a zero or negative price all make the receipt
    // invalid, so a price of 0.0 fails even when both strings are present.
    return this != null &&
            paymentSeq.isNullOrEmpty().not() &&
            purchaseToken.isNullOrEmpty().not() &&
            !(price <= 0f)
}
