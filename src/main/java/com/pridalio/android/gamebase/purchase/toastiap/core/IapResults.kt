/*
 * Factory functions for IapResult values; the not-supported result reuses the error helper with a
 * fixed message.
 */
@file:JvmName("IapResults")

package com.pridalio.android.gamebase.purchase.toastiap.core

import com.cynovio.android.iap.IapResult

/*
 * Helpers to create [IapResult]s.
 */

internal const val NOT_SUPPORTED_MESSAGE = "Not supported module"

internal fun createFailedResult(message: String): IapResult = IapResult(5, message)
/**
 * Unlike the failure helper, this passes an explicit null third argument.
 */
internal fun createErrorResult(message: String): IapResult = IapResult(-2, message, null)

internal fun createNotSupportedResult(): IapResult = createErrorResult(NOT_SUPPORTED_MESSAGE)
