package com.pridalio.android.gamebase.encoding

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object UrlEncoder {
    /**
     * The value encoded for a URL query in UTF-8; a missing value is encoded as empty.
     */
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
