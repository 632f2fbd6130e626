package com.pridalio.android.gamebase.purchase.toastiap.installer

/** The end of installOrUpdate: canceled, or failed with an exception. */
fun interface InstallFinishedListener {
    /**
     * Check result.isCanceled first; exception is null only for a cancel.
     */
    fun onInstallFinished(result: InstallResult)
}
