package com.pridalio.android.gamebase.purchase.toastiap.iap

/** A purchase was asked for while another one is pending. */
class GbIapInProgressException(message: String) : Exception(message)

/** A purchase call came before the purchase service was initialized. */
class GbIapServiceNotInitException(message: String) : Exception(message)
