package com.pridalio.android.gamebase.base.crypto

/**
 * "0aff" gives the bytes 0x0a, 0xff.
 */
fun hexStringToByteArray(hex: String): ByteArray =
    ByteArray(hex.length / 2) { i -> hex.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
