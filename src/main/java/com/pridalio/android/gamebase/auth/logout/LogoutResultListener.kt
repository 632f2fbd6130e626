/*
 * Turns one WebSocket response into the result of a suspended logout call. Each branch resumes the
 * continuation once and then returns, so a transport error, a missing response, a server failure
 * and success exclude one another.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.newResponseError
import com.pridalio.android.gamebase.socket.WebSocketTransport
import com.pridalio.android.gamebase.websocket.ResponseCallback
import com.pridalio.android.gamebase.websocket.WebSocketMessage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LogoutResultListener(private val continuation: Continuation<GamebaseException?>) : ResponseCallback {

    override fun onResponse(webSocket: WebSocketTransport, response: WebSocketMessage?, error: GamebaseException?) {
        // A transport error is passed through unchanged and takes priority over any response
        // object.
        if (error != null) {
            continuation.resume(error)
            return
        }

        if (response == null) {
            // With no error and no response, an error with code 3999 is built so the caller never
            // gets null, which would read as success.
            val responseNullException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                    3999,
                    "response null")
            continuation.resume(responseNullException)
            return
        }

        // 1. 서버 응답 실패
        if (response.isSuccess() == false) {
            Logger.v("AuthLogout", "Request logout failed (${response.getResultMessage()})")

            val exception = newResponseError(
                    response,
                    "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                    "logout"
            )
            continuation.resume(exception)
            return
        }

        // 2. 로그아웃 성공
        Logger.d("AuthLogout", "Request logout successful")

        // Resuming with null is the success signal that Logoutable passes on to its callback.
        continuation.resume(null)
    }
}
