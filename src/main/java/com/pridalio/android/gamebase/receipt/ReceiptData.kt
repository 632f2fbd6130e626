package com.pridalio.android.gamebase.receipt

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The receipt data handed to a PurchaseReceiptsListener together with its receipts.
 */
class ReceiptData : ValueObject()
