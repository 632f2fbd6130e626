/*
 * Holds one version string as a compile-time constant named VERSION.
 */
package com.pridalio.android.gamebase.auth.gpgs_v2.config

internal object GpgsVersion {
    const val VERSION = "2.67.0"

}
