package com.pridalio.android.gamebase.purchase.toastiap.converter

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult

/**
 * Turns a store's failed result into the Gamebase error: the store's code and message go along
 * as the detail (cause) error.
 */
object IapResultConverter {
    const val PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201

    @JvmStatic
    fun convert(result: IapResult, domain: String): GamebaseException {
        // Keeps the store's own code, message and cause, with the IapResult class name as its
        // domain.
        val detail = GamebaseException(IapResult::class.java.name, result.code, result.message, result.cause)
        // Every store failure gets the same Gamebase code. For example, message "Canceled" with
        // code 3 reads "Canceled(3)".
        return GamebaseError.newErrorWithAppendMessage(domain, PURCHASE_EXTERNAL_LIBRARY_ERROR, "${result.message}(${result.code})", detail)
    }

    @JvmStatic
    fun convert(result: PurchaseResult, domain: String): GamebaseException = convert(result.result, domain)
}
