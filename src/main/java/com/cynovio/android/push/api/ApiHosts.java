/*
 * Holds the push API host for each service zone, each built at class load by
 * StringMerger.mergeStrings from two fragments; ApiUrls chooses among them.
 */
package com.cynovio.android.push.api;

import com.cynovio.android.util.StringMerger;

public class ApiHosts {
    public static final String realHost = StringMerger.mergeStrings("aips.lu.os.o", "p-uhcodtatcm");
    public static final String alphaHost = StringMerger.mergeStrings("apaaips.lu.os.o", "lh-p-uhcodtatcm");
    public static final String betaHost = StringMerger.mergeStrings("bt-p-uhcodtatcm", "eaaips.lu.os.o");

    private ApiHosts() {

    }
}
