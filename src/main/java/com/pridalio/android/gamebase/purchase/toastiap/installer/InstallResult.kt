package com.pridalio.android.gamebase.purchase.toastiap.installer

/**
 * How installOrUpdate ended: canceled by the user, or failed with an exception.
 */
class InstallResult private constructor(val isCanceled: Boolean, val exception: Exception?) {
    /**
     * The two factories keep the rule that exception is null exactly when the install was
     * canceled.
     */
    companion object {
        @JvmStatic
        fun canceled() = InstallResult(true, null)

        @JvmStatic
        fun fromException(exception: Exception) = InstallResult(false, exception)
    }
}
