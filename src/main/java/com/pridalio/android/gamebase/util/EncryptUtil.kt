package com.pridalio.android.gamebase.util

/**
 * The bundled resources are encrypted with a scheme this build does not carry, so nothing is
 * decoded here: every call fails, and the caller goes on as it does for a missing resource.
 */
fun decrypt(cipherText: String?, key: String): String =
    throw UnsupportedOperationException("No decryption is available for the bundled resource")
