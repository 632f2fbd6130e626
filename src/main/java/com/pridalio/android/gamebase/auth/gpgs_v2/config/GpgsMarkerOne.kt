/*
 * Declares an empty internal class with no members and no behavior.
 */
package com.pridalio.android.gamebase.auth.gpgs_v2.config

internal class GpgsMarkerOne {
}
