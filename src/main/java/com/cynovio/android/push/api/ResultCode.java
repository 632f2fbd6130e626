package com.cynovio.android.push.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retention marker for int result codes. Local failures are negative, server codes are
 * positive, and 0 is success.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    /**
     * 요청 처리 성공
     */
    int SUCCESS = 0;

    /**
     * 네트워크 오류
     */
    int IO_ERROR = -1;

    /**
     * 잘못된 요청
     */
    int INVALID_REQUEST = -2;

    /**
     * 응답 파싱 오류
     */
    int PARSE_ERROR = -3;

    /**
     * HTTP 오류 (서버 응답 오류)
     */
    int HTTP_ERROR = -4;

    /**
     * Json 파싱 오류
     */
    int JSON_ERROR = -5;

    /**
     * A positive server-side code, unlike the negative client-side codes above.
     */
    int NOT_FOUND = 40401;
}
