package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Reads an application meta-data value from the manifest: the value, or defaultValue when the key
 * is absent, paired with the error when a required key is absent.
 */
fun getMetaDataValue(
    context: Context,
    key: String,
    defaultValue: Any?,
    isRequired: Boolean
): Pair<Any?, GamebaseException?> {
    // metaData is null when the application declares no meta-data at all.
    val metaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    // An optional absent key gives (defaultValue, null); a required one gives (defaultValue,
    // error), so callers still have a value.
    if (metaData == null || !metaData.containsKey(key)) {
        val error = if (isRequired) {
            GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.base.util.MetaData", 3, "meta-data '$key' is missing")
        } else {
            null
        }
        return defaultValue to error
    }

    @Suppress("DEPRECATION")
    return metaData.get(key) to null
}
