/*
 * Builds the push API request URLs for the token and user-tag endpoints. Each method checks its
 * required arguments, then extends a Uri.Builder from baseUriBuilder with the versioned path
 * segments; baseUriBuilder sets https and the host for the service zone. Token URLs share the
 * prefix from tokensUriBuilder, so a change to that path or to API_VERSION affects register, query
 * and unregister together.
 */
package com.cynovio.android.push.api;

import android.net.Uri;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.TextUtil;

class ApiUrls {
    private static final String HTTPS_SCHEME = "https";
    private static final String HTTP_SCHEME = "http";

    /**
     * Version segment placed after push in every URL built here, giving /push/v2.3/appkeys/...
     */
    private static final String API_VERSION = "v2.3";

    private ApiUrls() {

    }
    /**
     * Token 조회를 위한 url 생성
     *
     * @param token 디바이스별 토큰 번호
     * @param pushType 디바이스 타입
     * @return request url
     */
    static String tokenUrl(String appKey, String token, String pushType, ServiceZone zone) {
        // Checks run on the caller's thread; an empty value throws IllegalArgumentException, and a
        // null one throws NullPointerException from isEmpty.
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }
        return tokensUriBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build()
                .toString();
    }

    /**
     * Token 등록을 위한 url 생성
     *
     * @param appKey 앱 키
     * @return request url
     */
    static String registerUrl(String appKey, ServiceZone zone) {
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }
        // No token segment is added, so registration targets the tokens collection itself.
        return tokensUriBuilder(appKey, zone)
                .build()
                .toString();
    }

    /**
     * Token 삭제를 위한 url 생성
     *
     * @param token 디바이스별 토큰 번호
     * @param pushType 디바이스 타입
     * @return request url
     */
    static String unregisterUrl(String appKey, String token, String pushType, ServiceZone zone) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }
        // Same URL shape as tokenUrl; only the HTTP method used by the caller differs.
        return tokensUriBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build()
                .toString();
    }

    /**
     * Tag 등록/조회/삭제를 위한 url 생성
     *
     * @param userId 사용자 번호
     * @return request url
     */
    static String tagUrl(String appKey, String userId, ServiceZone zone, String tags) {
        // tags is optional and is not validated here.
        if (appKey.isEmpty() || userId.isEmpty()) {
            throw new IllegalArgumentException("appKey, userId MUST be not empty");
        }
        final Uri.Builder builder = baseUriBuilder(zone)
                .appendPath("push")
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("uids")
                .appendPath(userId)
                .appendPath("tag-ids");
        // Null or empty tags leave out the tagIds query parameter, so add, get and set share one
        // URL, and only remove passes a value.
        if (!TextUtil.isEmpty(tags)) {
            builder.appendQueryParameter("tagIds", tags);
        }
        return builder.build().toString();
    }

    private static Uri.Builder tokensUriBuilder(String appKey, ServiceZone zone) {
        return baseUriBuilder(zone)
                .appendPath("push")
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens");
    }

    /**
     * A zone of null or REAL falls through to the real host.
     */
    private static Uri.Builder baseUriBuilder(ServiceZone zone) {
        final Uri.Builder builder = new Uri.Builder()
                .scheme(HTTPS_SCHEME);

        if (zone == ServiceZone.ALPHA) {
            builder.authority(ApiHosts.alphaHost);
        } else if (zone == ServiceZone.BETA) {
            builder.authority(ApiHosts.betaHost);
        } else {
            builder.authority(ApiHosts.realHost);
        }
        return builder;
    }
}
