package com.pridalio.android.gamebase.purchase.toastiap.model

/**
 * What a purchase asks the store for: the item (its market item id) and the payloads.
 */
class PurchaseParams private constructor(
    val productId: String,
    val payload: String?,
    val developerPayload: String?
) {
    class Builder {
        private var marketItemId: String? = null
        private var payload: String? = null
        private var developerPayload: String? = null

        /**
         * Becomes productId, the item the store launches the purchase for.
         */
        fun setMarketItemId(marketItemId: String) = apply { this.marketItemId = marketItemId }

        fun setPayload(payload: String) = apply { this.payload = payload }

        fun setDeveloperPayload(developerPayload: String?) = apply { this.developerPayload = developerPayload }

        /**
         * Throws IllegalStateException when marketItemId was never set; both payloads may stay
         * null.
         */
        fun build() = PurchaseParams(checkNotNull(marketItemId) { "marketItemId is not set." }, payload, developerPayload)
    }
}
