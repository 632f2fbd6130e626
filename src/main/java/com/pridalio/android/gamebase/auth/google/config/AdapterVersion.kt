/*
 * Assembles the adapter version string from three constants, for example "2.67.0" from the values
 * below.
 */
package com.pridalio.android.gamebase.auth.google.config

internal object AdapterVersion {

    private const val VERSION_MAJOR: String = "2"
    private const val VERSION_MINOR: String = "67"
    private const val VERSION_REVISION: String = "0"

    const val VERSION: String = "$VERSION_MAJOR.$VERSION_MINOR.$VERSION_REVISION"
}
