/*
 * Sends push token and user-tag requests to the push API and reports each outcome through a
 * ResultCallback. Every public method builds its URL with ApiUrls on the calling thread, then runs
 * the HTTP call on the instance's executor. There it wraps the HttpResponse in ApiResponse and
 * calls back with either a result value or a CynoVioPushException. Failures are recorded through
 * PushAuditLogger via traceError or traceTagError before the callback. The zone chosen at
 * construction fixes the host set that every request of the instance uses.
 */
package com.cynovio.android.push.api;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.concurrent.NamedExecutor;
import com.cynovio.android.util.Json;
import com.cynovio.android.util.UiThreadHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are independent: each owns its own executor and keeps its context and zone for every
 * later call.
 */
public class PushApiClient {
    /**
     * Log tag used for every PushLog.d call in this class.
     */
    private static final String tag = "nncie";

    /**
     * Executes the request tasks submitted by the public methods.
     */
    private Executor executor;
    /**
     * Only passed on to PushAuditLogger when an error is traced.
     */
    private Context context;
    /**
     * Chooses the host set in ApiUrls; any value besides ALPHA and BETA resolves to the real host.
     */
    private ServiceZone zone;

    /**
     * 기본 서비스 존(REAL)으로 생성하는 API Client
     *
     * @param context Application context
     */
    public PushApiClient(Context context) {
        // Delegates with REAL, so requests go to the real host.
        this(context, ServiceZone.REAL);
    }

    public PushApiClient(Context context, ServiceZone zone) {
        this.context = context;
        this.zone = zone;

        // Each constructed client creates its own NamedExecutor labelled push-api instead of
        // sharing one.
        executor = new NamedExecutor("push-api").getExecutor();
    }

    /**
     * 푸시 단말 등록 요청
     *
     * @param appKey App Key
     * @param request 등록 정보
     * @param callback 콜백
     */
    public void register(final String appKey, final RegisterRequest request, final ResultCallback<String> callback) {
        // Built before any work is queued, so an empty appKey throws IllegalArgumentException to
        // the caller instead of reaching the callback.
        final String url = ApiUrls.registerUrl(appKey, zone);
        final JSONObject jsonBody = request.getJsonBody();
        // A null body from RegisterRequest means nothing can be sent, so the failure is traced and
        // reported without a network call.
        if (jsonBody == null) {
            traceError("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null, "Fail to create request json for registration");
            // This error callback is handed to UiThreadHelper.runOnUiThread, unlike the other
            // callbacks, which are invoked inside the executor task.
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new CynoVioPushException(ResultCode.INVALID_REQUEST, "fail to create request json for registration"));
                }
            });
            // Stops here so that no request is queued with a null body.
            return;
        }

        // URL and body are logged on the caller's thread, before the request is queued.
        PushLog.d(tag, "register,url=" + url);
        PushLog.d(tag, "register,request=" + new Json(jsonBody).toJsonPrettyString());


        // jsonBody and request are captured as finals; the body is serialized to a string only
        // inside the task.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // POST with a JSON body to the tokens collection URL.
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(jsonBody.toString())
                            .build();
                    // Blocking call; an IOException from it is caught below and mapped to
                    // IO_ERROR.
                    HttpResponse httpResponse = HttpClient.execute(httpRequest);

                    // ApiResponse treats the call as successful only when the HTTP call succeeded
                    // and the header resultCode is 0 (ResultCode.SUCCESS); otherwise it carries
                    // HTTP_ERROR, PARSE_ERROR or the server's own code.
                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "register,response=" + httpResponse.getBody());
                        // The callback gets the token from the request, not a value parsed from
                        // the response body.
                        callback.onResult(request.getToken());
                    } else {
                        // responseBody is passed as null, so the audit entry carries only the
                        // server's result message in its text.
                        traceError("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to register with push server : " + apiResponse.getResultMessage());
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    traceError("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to register with push server, caused by IOException", e);
                    // Network failures reach the callback as IO_ERROR, with the IOException as
                    // cause.
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * 푸시 단말 등록 정보 조회 요청
     *
     * @param appKey App Key
     * @param request 조회 정보
     * @param callback 콜백
     */
    public void query(final String appKey, final QueryRequest request, final ResultCallback<TokenInfo> callback) {
        // Throws on the caller's thread if appKey, token or pushType is empty; the URL ends in
        // /tokens/{token}?pushType={pushType}.
        final String url = ApiUrls.tokenUrl(appKey, request.getToken(), request.getPushType(), zone);
        PushLog.d(tag, "query,url=" + url);

        // No request body is needed, so there is no null-body check as in register.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build();

                    // GET on the token URL; unregister uses the same URL with DELETE.
                    HttpResponse httpResponse = HttpClient.execute(httpRequest);
                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    // The body is parsed a second time only on success, here to read the token
                    // object.
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "query,response=" + httpResponse.getBody());
                        // A body lacking a token object throws JSONException, which is reported as
                        // JSON_ERROR.
                        JSONObject resultObject = new JSONObject(httpResponse.getBody());
                        // TokenInfo is built from the nested token JSON object.
                        TokenInfo tokenInfo = new TokenInfo(resultObject.getJSONObject("token"));
                        callback.onResult(tokenInfo);
                    } else {
                        traceError("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to query to push server : " + apiResponse.getResultMessage());
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    // IOException and JSONException are each traced with their cause and mapped to
                    // distinct result codes.
                    traceError("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to query to push server, caused by IOException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                } catch (JSONException e) {
                    traceError("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to query to push server, caused by JSONException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.JSON_ERROR, e));
                }
            }
        });
    }

    /**
     * 푸시 단말 등록 해제 요청
     *
     * @param appKey App Key
     * @param request 해제 정보
     * @param callback 콜백
     */
    public void unregister(final String appKey, final UnregisterRequest request, final ResultCallback<String> callback) {
        // URL validation runs synchronously on the caller's thread, as in query.
        final String url = ApiUrls.unregisterUrl(appKey, request.getToken(), request.getPushType(), zone);
        PushLog.d(tag, "unregister,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // DELETE on /tokens/{token}?pushType=...; no body is sent.
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("DELETE")
                            .setUrl(url)
                            .build();

                    HttpResponse httpResponse = HttpClient.execute(httpRequest);
                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "unregister,response=" + httpResponse.getBody());
                        // Reports the requested token back, as register does.
                        callback.onResult(request.getToken());
                    } else {
                        traceError("UNREGISTER", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to unregister with push server : " + apiResponse.getResultMessage());
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    // Network failures map to IO_ERROR; unregister parses no JSON, so it has no
                    // JSONException branch.
                    traceError("UNREGISTER", request.getPushType(), request.getToken(), url, request.toString(), null, "Failed to unregister with push server, caused by IOException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * 태그 추가 요청
     *
     * @param appKey App Key
     * @param request 태그 정보
     * @param callback 콜백
     */
    public void addUserTags(final String appKey, final TagRequest request, final ResultCallback<Set<String>> callback) {
        // Tag URL without the tagIds query parameter; the tags travel in the JSON body instead.
        final String url = ApiUrls.tagUrl(appKey, request.getUserId(), zone, null);
        final JSONObject jsonBody = request.getJsonBody();
        // Unlike register, this null-body failure calls back directly on the caller's thread.
        if (jsonBody == null) {
            traceTagError(url, request, null, "Fail to create request json for add tags", null);
            callback.onResult(new CynoVioPushException(ResultCode.INVALID_REQUEST, "fail to create request json for add tags"));
            // Returns before logging or queueing anything.
            return;
        }

        PushLog.d(tag, "addUserTags,url=" + url);
        PushLog.d(tag, "addUserTags,request=" + new Json(jsonBody).toJsonPrettyString());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // POST with the tag JSON body to the user's tag-ids URL.
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(jsonBody.toString())
                            .build();
                    HttpResponse httpResponse = HttpClient.execute(httpRequest);

                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "addUserTags,response=" + httpResponse.getBody());
                        // Success reports the tag ids from the request, not a list returned by the
                        // server.
                        callback.onResult(request.getTagIds());
                    } else {
                        // Tag failures go through traceTagError, which logs under USER_TAG with
                        // the request's user id.
                        traceTagError(url, request, null, "Fail to add tags with push server : " + apiResponse.getResultMessage(), null);
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    traceTagError(url, request, null, "Failed to add tags with push server, caused by IOException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * 태그 조회 요청
     *
     * @param appKey App Key
     * @param request 태그 정보
     * @param callback 콜백
     */
    public void getUserTags(final String appKey, final TagRequest request, final ResultCallback<Set<String>> callback) {
        // Same URL as add and set; the query parameter is left out because tags is null.
        final String url = ApiUrls.tagUrl(appKey, request.getUserId(), zone, null);
        PushLog.d(tag, "getUserTags,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // GET with no body; the tags come back in the response.
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build();
                    HttpResponse httpResponse = HttpClient.execute(httpRequest);

                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "getUserTags,response=" + httpResponse.getBody());
                        // The body is parsed again here to read the tagIds array.
                        JSONObject resultObject = new JSONObject(httpResponse.getBody());
                        // A missing tagIds key throws JSONException, handled below as JSON_ERROR.
                        JSONArray tagIdsArray = resultObject.getJSONArray("tagIds");
                        // A set, so duplicate ids in the response collapse into one; an empty
                        // array yields an empty set.
                        Set<String> tagIds = new HashSet<>();
                        if (tagIdsArray != null) {
                            for (int i = 0; i < tagIdsArray.length(); i++) {
                                tagIds.add(tagIdsArray.getString(i));
                            }
                        }
                        // Called inside the executor task with the collected ids.
                        callback.onResult(tagIds);
                    } else {
                        traceTagError(url, request, null, "Fail to get tags with push server : " + apiResponse.getResultMessage(), null);
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    // IOException maps to IO_ERROR and JSONException to JSON_ERROR, each traced
                    // with its cause first.
                    traceTagError(url, request, null, "Failed to get tags with push server, caused by IOException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                } catch (JSONException e) {
                    traceTagError(url, request, null, "Failed to get tags with push server, caused by JSONException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.JSON_ERROR, e));
                }
            }
        });
    }

    /**
     * 태그 삭제 요청
     *
     * @param appKey App Key
     * @param request 태그 정보
     * @param callback 콜백
     */
    public void removeUserTags(final String appKey, final TagRequest request, final ResultCallback<Set<String>> callback) {
        // Removal sends the ids in the URL, so they are read before the URL is built.
        Set<String> tagIds = request.getTagIds();
        if (tagIds == null) {
            // Null ids short-circuit: an empty set goes back on the caller's thread and no request
            // is sent.
            callback.onResult(new HashSet<String>());
            return;
        }
        // Ids are joined with commas into the tagIds query parameter; for example, ids a and b
        // give a,b in the set's iteration order.
        final String url = ApiUrls.tagUrl(appKey, request.getUserId(), zone, TextUtils.join(",", tagIds));
        PushLog.d(tag, "removeUserTags,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // DELETE carries no body; the ids appear only in the URL.
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("DELETE")
                            .setUrl(url)
                            .build();
                    HttpResponse httpResponse = HttpClient.execute(httpRequest);

                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "removeUserTags,response=" + httpResponse.getBody());
                        // Reports the requested ids, read again from the request.
                        callback.onResult(request.getTagIds());
                    } else {
                        traceTagError(url, request, null, "Fail to remove tags with push server : " + apiResponse.getResultMessage(), null);
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    traceTagError(url, request, null, "Failed to remove tags with push server, caused by IOException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * 태그 설정 요청
     *
     * @param appKey App Key
     * @param request 태그 정보
     * @param callback 콜백
     */
    public void setUserTags(final String appKey, final TagRequest request, final ResultCallback<Set<String>> callback) {
        // Setting tags uses the same URL as adding; only the HTTP method differs.
        final String url = ApiUrls.tagUrl(appKey, request.getUserId(), zone, null);
        final JSONObject jsonBody = request.getJsonBody();
        if (jsonBody == null) {
            traceTagError(url, request, null, "Fail to create request json for set tags", null);
            // As in addUserTags, this error is delivered synchronously on the caller's thread.
            callback.onResult(new CynoVioPushException(ResultCode.INVALID_REQUEST, "fail to create request json for set tags"));
            return;
        }

        PushLog.d(tag, "setUserTags,url=" + url);
        PushLog.d(tag, "setUserTags,request=" + new Json(jsonBody).toJsonPrettyString());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // PUT with the tag JSON body, where addUserTags uses POST.
                    HttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("PUT")
                            .setUrl(url)
                            .setBody(jsonBody.toString())
                            .build();
                    HttpResponse httpResponse = HttpClient.execute(httpRequest);

                    ApiResponse apiResponse = new ApiResponse(httpResponse);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(tag, "setUserTags,response=" + httpResponse.getBody());
                        // Success echoes the tag ids from the request.
                        callback.onResult(request.getTagIds());
                    } else {
                        traceTagError(url, request, null, "Fail to set tags with push server : " + apiResponse.getResultMessage(), null);
                        callback.onResult(new CynoVioPushException(apiResponse));
                    }
                } catch (IOException e) {
                    traceTagError(url, request, null, "Failed to set tags with push server, caused by IOException", e);
                    callback.onResult(new CynoVioPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * Overload for errors without an exception; it forwards a null cause.
     */
    private void traceError(String apiName, String pushType, String token, String url, String requestBody, String responseBody, String message) {
        traceError(apiName, pushType, token, url, requestBody, responseBody, message, null);
    }

    /**
     * Audit entries for token APIs use the SDK-wide user id from CynoVioSdk, not a value from the
     * request.
     */
    private void traceError(String apiName, String pushType, String token, String url, String requestBody, String responseBody, String message, Throwable cause) {
        PushAuditLogger.traceErrorWithRequest(context, apiName, message, pushType, CynoVioSdk.getUserId(), token, url, requestBody, responseBody, cause);
    }

    /**
     * Tag audit entries pass the request's own user id and the fixed name USER_TAG, with null for
     * push type and token.
     */
    private void traceTagError(String url, TagRequest request, String responseBody, String message, Throwable cause) {
        PushAuditLogger.traceErrorWithRequest(context, "USER_TAG", message, null, request.getUserId(), null, url, request.toString(), responseBody, cause);
    }
}
