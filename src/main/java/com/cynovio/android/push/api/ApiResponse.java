package com.cynovio.android.push.api;

import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.util.ToStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 응답 정보를 나타냅니다.
 */
public class ApiResponse {
    private boolean successful;
    private int resultCode;
    private String resultMessage;
    private Throwable cause;

    /**
     * API 호출 결과 생성자
     *
     * @param httpResponse API 호출에 대한 HTTP 응답
     */
    public ApiResponse(HttpResponse httpResponse) {
        if (httpResponse.isSuccessful()) {
            String json = httpResponse.getBody();
            try {
                JSONObject resultObject = new JSONObject(json);
                JSONObject headerObject = resultObject.getJSONObject("header");

                // The server's isSuccessful flag is stored but only reported by toJson; success
                // checks use resultCode alone.
                successful = headerObject.getBoolean("isSuccessful");
                resultCode = headerObject.getInt("resultCode");
                resultMessage = headerObject.getString("resultMessage");
            } catch (JSONException e) {
                successful = false;
                resultCode = ResultCode.PARSE_ERROR;
                resultMessage = e.getMessage();
                // cause is set only on the parse failure path; for HTTP errors and successes it
                // stays null.
                cause = e;
            }
        } else {
            successful = false;
            resultCode = ResultCode.HTTP_ERROR;
            resultMessage = ToStringUtils.httpErrorMessage(httpResponse);
        }
    }

    /**
     * 에러 원인 예외
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과 코드
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 결과 메시지
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * 실패 여부
     *
     * @return isSuccessful()인 경우 false, 아닌 경우 true
     */
    public boolean isFailure() {
        return !isSuccessful();
    }

    /**
     * 성공 여부
     *
     * @return 결과코드가 {@link ResultCode#SUCCESS}이면 true, 아니면 false
     */
    public boolean isSuccessful() {
        return resultCode == ResultCode.SUCCESS;
    }

    /**
     * 객체 정보 반환
     *
     * @return {@link #toJson(int)} 값
     */
    @Override
    public String toString() {
        return toJson(2);
    }

    /**
     * 객체 정보 반환
     *
     * @param indentSpaces 들여 쓰기 값
     * @return API 응답 정보
     */
    public String toJson(int indentSpaces) {
        try {
            JSONObject object = new JSONObject()
                    .put("isSuccessful", successful)
                    .put("code", resultCode)
                    .put("message", resultMessage)
                    .put("cause", cause);

            // Zero or negative indentSpaces gives compact single-line JSON.
            return (indentSpaces > 0) ? object.toString(indentSpaces) : object.toString();
        } catch (JSONException e) {
            return toRawJsonString();
        }
    }

    /**
     * Json 문자열이 필요한 경우
     */
    public String toRawJsonString() {
        return "{" +
                "\"isSuccessful\" : " + successful +
                "," +
                "\"code\" : " + resultCode +
                "," +
                "\"message\" : " + "\"" + resultMessage + "\"" +
                ", " +
                "\"cause\" : " + cause +
                "}";
    }
}
