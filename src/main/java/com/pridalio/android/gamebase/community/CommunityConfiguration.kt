package com.pridalio.android.gamebase.community

import android.graphics.Color

/**
 * What the community page opens with. A non-empty forcedURL is opened as it is; otherwise the
 * community URL from the launching info, with additionalURL appended, gets the system query
 * parameters, then additionalParameters, and extraData as one JSON parameter.
 * backgroundColor dims the screen around the popup.
 */
data class CommunityConfiguration @JvmOverloads constructor(
    val forcedURL: String? = null,
    val additionalURL: String? = null,
    val additionalParameters: Map<String, String> = emptyMap(),
    val extraData: Map<String, Any?>? = null,
    val backgroundColor: Int = Color.argb(128, 0, 0, 0)
)
