/*
 * Runs a WebView member-login screen and reports the outcome to the launching activity through its
 * result. onCreate reads the login URL, an optional service callback URL and title styling from
 * the intent, sets up the WebView and loads the page. A missing or empty URL ends the screen with
 * an error instead. LoginWebViewClient watches each navigation: a URL that starts with the service
 * callback URL is parsed for credentials, and a URL whose lower-cased scheme and authority match a
 * registered UrlCallback runs that callback. Every exit goes through setResultAndFinish, giving
 * RESULT_OK with credentials, RESULT_CANCELED on close, back or dismiss, or RESULT_FIRST_USER with
 * an error JSON.
 */
package com.pridalio.android.gamebase.auth.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.loading.LoadingIndicator
import java.net.URI
import java.util.Locale

open class MemberWebViewLoginActivity : Activity() {

    private var loginUrl: String? = null
    private var serviceCallbackUrl: String? = null
    private var loadingIndicator: LoadingIndicator? = null
    private val urlCallbacks = LinkedHashMap<String, UrlCallback>()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back press cancels. The login URL is attached as "loginUrl" only when it is non-empty;
        // otherwise the result carries no data.
        finishCancelled(createExtraIntent(loginUrl, "loginUrl"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_webview_login)

        loginUrl = intent.getStringExtra("url")

        val navUi = findViewById<RelativeLayout>(R.id.navigation_bar)
        if (intent.hasExtra("titleBgColor")) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for other strings, which would fail onCreate.
            navUi.setBackgroundColor(Color.parseColor(intent.getStringExtra("titleBgColor")))
        }

        findViewById<TextView>(R.id.title_view).apply {
            text = intent.getStringExtra("title")
            if (intent.hasExtra("titleTextColor")) {
                setTextColor(Color.parseColor(intent.getStringExtra("titleTextColor")))
            }
        }

        findViewById<View>(R.id.close_button).setOnClickListener {
            finishCancelled(createExtraIntent(loginUrl, "loginUrl"))
        }

        findViewById<ImageView>(R.id.close_button_image).setBackgroundResource(getCloseButtonImageResource())

        val webViewUi = findViewById<WebView>(R.id.webview)
        prepareWebView()
        configureWebView(webViewUi)

        urlCallbacks["gamebase://dismiss"] = UrlCallback {
            finishCancelled(createExtraIntent(loginUrl, "loginUrl"))
        }

        // The indicator is shown before the first load. It is hidden on onPageFinished or by
        // setResultAndFinish, whichever comes first.
        loadingIndicator = createLoadingIndicator()
        loadingIndicator?.show(this)

        serviceCallbackUrl = intent.getStringExtra("serviceCallbackUrl")
        Logger.i(LOG_TAG, "Login URL: $loginUrl")
        Logger.i(LOG_TAG, "Service Callback URL: $serviceCallbackUrl")

        if (loginUrl.isNullOrEmpty()) {
            finishWithError(
                GamebaseException(
                    "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity",
                    -1,
                    "'url' is empty"
                )
            )
        } else {
            // The `!!` cannot throw here, because the branch above handles null and empty values.
            webViewUi.loadUrl(loginUrl!!)
        }

    }

    /**
     * Overridable hooks for subclasses. Returning null disables the indicator, since every use of
     * loadingIndicator is null-safe.
     */
    open fun createLoadingIndicator(): LoadingIndicator? {
        return LoadingIndicator()
    }

    open fun getCloseButtonImageResource(): Int {
        return R.drawable.gamebase_webview_browser_close_button
    }

    private fun prepareWebView() {
    }

    /**
     * JavaScript and DOM storage are turned on for the login page. The wide viewport is used
     * without zooming out to overview.
     */
    fun configureWebView(webView: WebView) {
        webView.webViewClient = LoginWebViewClient()
        webView.webChromeClient = LoginWebChromeClient()
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = false
            useWideViewPort = true
        }
    }

    private fun handleLoginUrl(urlString: String) {
        Logger.v(LOG_TAG, "Login Result received")

        // java.net.URI throws URISyntaxException for strings that break its syntax rules, and
        // nothing in this method catches it.
        val url = URI(urlString)

        // The raw query is split on '&' and each pair at its first '=', then each part is
        // percent-decoded. A part without '=' has a null value; no query gives no pairs.
        val params = (url.rawQuery ?: "").split("&")
                .map { it.split("=", limit = 2) }
                .map { Uri.decode(it[0]) to Uri.decode(it.getOrNull(1)) }

        // The first pair with a matching name wins. For example, "?session=a%20b&session=z&code="
        // gives session "a b", token null and code "" after decoding.
        val session = params.firstOrNull { it.first == "session" }?.second
        val token = params.firstOrNull { it.first == "token" }?.second
        val code = params.firstOrNull { it.first == "code" }?.second

        // A session or a token is enough on its own; a code without either ends with an error.
        if (!session.isNullOrEmpty() || !token.isNullOrEmpty()) {
            finishWithCredentials(session, token, code)
        } else {
            finishWithError(
                GamebaseException(
                    "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity",
                    -1,
                    "'Member WebView Login' one-time session or access token or one-time auth code is not exist."
                )
            )
        }

    }

    private fun finishWithCredentials(session: String?, token: String?, code: String?) {
        val resultData = Intent()

        // These checks test for null, not emptiness. With session "a b" and code "", both
        // "authSession" and "authCode" (as "") are put.
        if (session != null) {
            Logger.v(LOG_TAG, "'Member WebView Login' one-time session received")
            resultData.putExtra("authSession", session)
        }

        if (token != null) {
            Logger.v(LOG_TAG, "'Member WebView Login' access token received")
            resultData.putExtra("accessToken", token)
        }

        if (code != null) {
            Logger.v(LOG_TAG, "'Member WebView Login' auth code received")
            resultData.putExtra("authCode", code)
        }

        setResultAndFinish(Activity.RESULT_OK, resultData)
    }

    /**
     * Returns null unless both arguments are non-empty, so a cancel result may carry no Intent at
     * all.
     */
    private fun createExtraIntent(value: String?, key: String?): Intent? {
        return if (!value.isNullOrEmpty() && !key.isNullOrEmpty()) {
            Intent().putExtra(key, value)
        } else {
            null
        }
    }

    private fun finishCancelled(resultData: Intent?) {
        setResultAndFinish(RESULT_CANCELED, resultData)
    }

    /**
     * RESULT_FIRST_USER carries the exception as JSON under "errorJsonString", plus "loginUrl"
     * whenever it is non-null.
     */
    private fun finishWithError(error: GamebaseException) {
        val resultData = Intent().apply {
            putExtra("errorJsonString", error.toJsonString())
            loginUrl?.let { putExtra("loginUrl", it) }
        }

        setResultAndFinish(RESULT_FIRST_USER, resultData)
    }

    /**
     * The indicator is hidden first so it does not outlive the activity. setResult must come
     * before finish to be delivered to the caller.
     */
    private fun setResultAndFinish(resultCode: Int, resultData: Intent?) {
        loadingIndicator?.hide()
        setResult(resultCode, resultData)
        finish()
    }

    /**
     * WebView에서 URL로 들어오는 앱 스킴 등의 처리
     */
    fun interface UrlCallback {
        /**
         * The callback receives the full URL string, including path and query, not just the key it
         * was matched by.
         */
        fun handleUrl(url: String)
    }

    inner class LoginWebViewClient : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            super.shouldOverrideUrlLoading(view, url)

        /**
         * Only this overload intercepts anything; the deprecated String overload above just defers
         * to the default behavior.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val urlString = request.url.toString()
            Logger.d(LOG_TAG, "shouldOverrideUrlLoading($urlString)")
            val svcUrl = serviceCallbackUrl
            // Returning true stops the WebView from loading the URL. When serviceCallbackUrl is
            // null, neither callback URLs nor registered schemes are intercepted.
            return if (svcUrl != null && (handleNavigation(urlString, svcUrl))) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(LOG_TAG, "onPageStarted($url)")
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            Logger.d(LOG_TAG, "onPageFinished($url)")
            // The indicator is never shown again, so later page loads run without it.
            loadingIndicator?.hide()
            super.onPageFinished(view, url)
        }

        private fun handleNavigation(url: String, svcUrl: String): Boolean {
            when {
                url.startsWith(svcUrl, ignoreCase = true) -> {
                    handleLoginUrl(url)
                    return true
                }

                hasUrlCallback(url) -> {
                    urlCallbacks[toSchemeKey(url)]?.handleUrl(url)
                    return true
                }

                else -> return false
            }
        }

        private fun hasUrlCallback(url: String?): Boolean {
            Logger.d(LOG_TAG, "shouldHandleCustomScheme($url)")
            if (TextUtils.isEmpty(url)) {
                return false
            }

            val key = toSchemeKey(url)
            return urlCallbacks.containsKey(key)
        }

        private fun toSchemeKey(url: String?): String {
            val uri = Uri.parse(url)
            return buildSchemeKey(uri?.scheme, uri?.authority)
        }

        // Callback keys are lower-cased "scheme://authority" strings.
        private fun buildSchemeKey(scheme: String?, authority: String?): String {
            return "${scheme ?: ""}://${authority ?: ""}".lowercase(Locale.ROOT)
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        /**
         * Only this overload acts on errors; the deprecated one just forwards to super. A missing
         * error maps to code -1.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            handleReceivedError(
                error?.errorCode ?: -1,
                error?.description.toString(),
                request?.url.toString()
            )
        }

        private fun handleReceivedError(errorCode: Int, description: String, failingUrl: String) {
            // The name and description pair is used only to build the log message and the
            // exception text. Codes not listed here fall to the else branch.
            val (errorTypeName, errorTypeDescription) = when (errorCode) {
                WebViewClient.ERROR_UNKNOWN                 -> "ERROR_UNKNOWN" to "Generic error"
                WebViewClient.ERROR_HOST_LOOKUP             -> "ERROR_HOST_LOOKUP" to "Server or proxy hostname lookup failed"
                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> "ERROR_UNSUPPORTED_AUTH_SCHEME" to "Unsupported authentication scheme (not basic or digest)"
                WebViewClient.ERROR_AUTHENTICATION          -> "ERROR_AUTHENTICATION" to "User authentication failed on server"
                WebViewClient.ERROR_PROXY_AUTHENTICATION    -> "ERROR_PROXY_AUTHENTICATION" to "User authentication failed on proxy"
                WebViewClient.ERROR_CONNECT                 -> "ERROR_CONNECT" to "Failed to connect to the server"
                WebViewClient.ERROR_IO                      -> "ERROR_IO" to "Failed to read or write to the server"
                WebViewClient.ERROR_TIMEOUT                 -> "ERROR_TIMEOUT" to "Connection timed out"
                WebViewClient.ERROR_REDIRECT_LOOP           -> "ERROR_REDIRECT_LOOP" to "Too many redirects"
                WebViewClient.ERROR_UNSUPPORTED_SCHEME      -> "ERROR_UNSUPPORTED_SCHEME" to "Unsupported URI scheme"
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE    -> "ERROR_FAILED_SSL_HANDSHAKE" to "Failed to perform SSL handshake"
                WebViewClient.ERROR_BAD_URL                 -> "ERROR_BAD_URL" to "Malformed URL"
                WebViewClient.ERROR_FILE                    -> "ERROR_FILE" to "Generic file error"
                WebViewClient.ERROR_FILE_NOT_FOUND          -> "ERROR_FILE_NOT_FOUND" to "File not found"
                WebViewClient.ERROR_TOO_MANY_REQUESTS       -> "ERROR_TOO_MANY_REQUESTS" to "Too many requests during this load"
                WebViewClient.ERROR_UNSAFE_RESOURCE         -> "ERROR_UNSAFE_RESOURCE" to "Resource load was canceled by Safe Browsing"
                else                                        -> "ERROR_NOT_DEFINED" to "Not defined in WebViewClient.java"
            }

            // For example, ERROR_HOST_LOOKUP (-2) gives "[ERROR_HOST_LOOKUP(-2)] Server or proxy
            // hostname lookup failed(desc)", where desc is the WebView's own description.
            val message = "[$errorTypeName($errorCode)] $errorTypeDescription($description)"
            Logger.d(LOG_TAG, "onReceivedError($failingUrl): $message")

            // This is an exact string comparison. Failures on sub-resources, or on any URL other
            // than the initial one, are only logged and leave the page open.
            if (failingUrl == loginUrl) {
                finishWithError(
                    GamebaseException(
                        "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity",
                        errorCode,
                        message
                    )
                )
            }
        }
    }

    /**
     * A plain default chrome client, with no overrides.
     */
    class LoginWebChromeClient : WebChromeClient()

    companion object {
        private const val LOG_TAG = "MemberWebViewLoginActivity"
    }

}
