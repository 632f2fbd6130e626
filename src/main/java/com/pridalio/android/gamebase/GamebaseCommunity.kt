/*
 * Builds the address of a community web page and shows it in a floating popup web view sized to
 * the screen. openCommunity claims a single-popup flag, then requestCommunityURL either returns a
 * forced URL or, for a given user, first asks the web socket for a short-term ticket. After that,
 * buildCommunityURL appends device and configuration query parameters to the base URL. The base
 * URL comes from launching info through onLaunchingInfoUpdate, so it must have arrived before a
 * request or the build fails. calculateCommunitySize picks the popup size both when the popup is
 * first shown and whenever the popup asks for a new layout.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.component.ComponentBase
import com.pridalio.android.gamebase.util.CoroutineLauncher
import com.pridalio.android.gamebase.encoding.UrlEncoder
import com.pridalio.android.gamebase.core.ErrorChecker
import com.pridalio.android.gamebase.helper.DisplayUtils
import com.pridalio.android.gamebase.helper.UrlUtils
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.ticket.requestShortTermsTicket
import com.pridalio.android.gamebase.util.runCallback
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.webview.WebViewPopupFloatingCloseButtonPosition
import java.io.UnsupportedEncodingException
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class GamebaseCommunity constructor(private val webSocket: GamebaseWebSocket) : ComponentBase() {
    /**
     * Base URL last received from launching info; it stays null until onLaunchingInfoUpdate runs,
     * and a null or empty value makes buildCommunityURL report an error instead of a URL.
     */
    private var communityUrl : String? = null
    /**
     * True while a community popup is open or being prepared; it is shared by all openCommunity
     * calls on this instance, so two concurrent callers cannot both pass the check.
     */
    private val communityShown = AtomicBoolean(false)

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        communityUrl = launchingInfo.communityUrl
    }

    /**
     * Delivers a result through callback exactly once on each path, which openCommunity relies on
     * because it resumes a suspended coroutine with that result. Without a userId no ticket is
     * requested, and only the system and configuration parameters are added.
     */
    fun requestCommunityURL(userId: String? = null, configuration: CommunityConfiguration, callback: GamebaseDataCallback<String>) {
        Logger.d(TAG, "requestCommunityURL($configuration)")
        CoroutineLauncher.launch("GamebaseCommunity.requestCommunityURL") {
            // A non-empty forcedURL wins outright: no ticket, no base URL and no query parameters
            // are applied to it.
            if (configuration.forcedURL.isNullOrEmpty() == false) {
                callback.onCallback(configuration.forcedURL, null)
                return@launch
            }

            val map = HashMap<String, String>()
            if (!userId.isNullOrEmpty()) {
                // The result is destructured into a ticket and an error; on error the callback
                // gets the error and the whole launch ends, so buildCommunityURL is never reached.
                webSocket.requestShortTermsTicket(ShortTermsTicketRequestInfo(userId, "OpenCommunity", 10))
                        .also { (ticket, error) ->
                            if (ErrorChecker.isError(error)) {
                                Logger.d(TAG, "Community URL error : $error")
                                runCallback {
                                    callback.onCallback(null, error)
                                }
                                return@launch
                            }

                            // These three entries are stored as passed, without encoding here; if
                            // a key repeats in the configuration's additionalParameters, the later
                            // putAll in buildCommunityURL overwrites it.
                            map["ticket"] = ticket!!
                            map["purpose"] = "OpenCommunity"
                            map["userId"] = userId
                        }
            }

            buildCommunityURL(communityUrl, configuration, map) { result, error ->
                callback.onCallback(result, error)
            }
        }
    }

    fun buildCommunityURL(baseUrl: String?, configuration: CommunityConfiguration, additionalParams: Map<String, String>, callback: GamebaseDataCallback<String>) {
        // additionalURL is appended as a plain string suffix only when both parts exist, so a base
        // ending in /community with additionalURL /notice gives /community/notice. A null base
        // stays null and leads to the error below.
        val url: String? = if (configuration.additionalURL == null || baseUrl == null) baseUrl else baseUrl + configuration.additionalURL
        if (url.isNullOrEmpty()) {
            Logger.w(TAG, "Community URL error : LaunchingInfo is null or the 'Community URL' is not set on Gamebase console.")
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCommunity", 6931,
                    "LaunchingInfo is null or the 'Community URL' is not set on Gamebase console."))
            return
        }

        CoroutineLauncher.launch("GamebaseCommunity.requestCommunityURLInternal") {
            val params: MutableMap<String, String> = buildRequestParams(GamebaseSystemInfo.getInstance(), configuration)
            // Order decides duplicate keys: system parameters go in first, then the caller's map,
            // then the configuration's additionalParameters, so the last source wins.
            params.putAll(additionalParams)
            // Entries with empty keys are dropped, and both key and value are URL-encoded here
            // before the query is joined.
            params.putAll(configuration.additionalParameters
                    .filterKeys { it.isNotEmpty() }
                    .mapValues { (_, value) -> value.ifEmpty { "" } }.map { (key, value) ->
                        Pair(UrlEncoder.encode(key), UrlEncoder.encode(value))
                    })

            val redirectUrl = UrlUtils.appendQuery(url, UrlUtils.buildQuery(params))

            Logger.d(TAG, "Community URL : $redirectUrl")

            val urlLimitLength = 7446
            // An over-long URL is only reported with its text and length; it is still passed to
            // the callback unchanged.
            if (redirectUrl.length > urlLimitLength) {
                reportFuncWithPayload("GamebaseCommunity.requestCommunityURLInternal",
                        "Request URL is too long.", null, JSONObject().put(
                        "URL", redirectUrl
                ).put("length", redirectUrl.length))
            }

            runCallback { callback.onCallback(redirectUrl, null) }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun buildRequestParams(gamebaseSystemInfo: GamebaseSystemInfo, configuration: CommunityConfiguration? = null): HashMap<String, String> {
        return hashMapOf<String, String>().also {
            gamebaseSystemInfo.storeCode?.let { storeCode -> it["storeCode"] = UrlEncoder.encode(storeCode) }
            it["clientVersion"] = UrlEncoder.encode(gamebaseSystemInfo.appVersion.toString())
            it["sdkVersion"] = UrlEncoder.encode(gamebaseSystemInfo.sdkVersion)
            it["deviceModel"] = UrlEncoder.encode(gamebaseSystemInfo.deviceModel.toString())
            it["osVersion"] = UrlEncoder.encode(gamebaseSystemInfo.osVersion)

            it["deviceCountryCode"] = UrlEncoder.encode(gamebaseSystemInfo.countryCodeOfDevice)
            it["usimCountryCode"] = UrlEncoder.encode(gamebaseSystemInfo.countryCodeOfUSIM)
            it["osCode"] = UrlEncoder.encode(GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)

            configuration?.extraData?.takeIf { extraData -> extraData.isNotEmpty() }?.let { extraData ->
                val serializedExtraData = JsonUtil.toJson(extraData)
                it["extraData"] = UrlEncoder.encode(serializedExtraData)
            }
        }
    }

    /**
     * onCloseCallback is called once per call: with an error when the URL cannot be obtained or
     * another popup is already open, and otherwise when the popup closes, with the close error or
     * null.
     */
    fun openCommunity(activity: Activity, userId: String? = null, configuration: CommunityConfiguration, onCloseCallback: GamebaseCallback) {
        CoroutineLauncher.launch("GamebaseCommunity.openCommunity") {
            // Only one community popup may be open at a time. The flag is taken here, at once,
            // and cleared when the URL request fails or in the close callback below.
            if (!communityShown.compareAndSet(false, true)) {
                Logger.w(TAG, "Close community view : Gamebase Community WebView is already shown. Try to make and show it again. The multiple web views are not allowed.")
                runCallback {
                    onCloseCallback.onCallback(GamebaseException("com.pridalio.android.gamebase.GamebaseCommunity", 6931,
                            "Gamebase Community WebView is already shown. Try to make and show it again. The multiple web views are not allowed."))
                }
                return@launch
            }

            // suspendCoroutine turns the callback-based URL request into a sequential step; the
            // coroutine waits here until requestCommunityURL answers.
            val (url, error) = suspendCoroutine<Pair<String?, GamebaseException?>> {
                requestCommunityURL(userId, configuration) { value, error -> it.resume(Pair(value, error)) }
            }
            if (ErrorChecker.isError(error)) {
                // Releasing the flag on each failure path is required; otherwise every later
                // openCommunity call would be refused as already shown.
                communityShown.set(false)
                Logger.w(TAG, "Close community view : $error")
                runCallback {
                    onCloseCallback.onCallback(error)
                }
                return@launch
            } else if (url.isNullOrEmpty()) {
                communityShown.set(false)
                val error = GamebaseException("com.pridalio.android.gamebase.GamebaseCommunity", 6931, "Community URL is empty!")
                Logger.w(TAG, "Close community view : $error")
                runCallback {
                    onCloseCallback.onCallback(error)
                }
                return@launch
            }

            val webViewConfiguration = buildWebViewConfiguration()
            val popupConfiguration = buildPopupConfiguration(activity, configuration.backgroundColor)
            // The close lambda is the only place that clears the flag after a successful show, so
            // the flag stays set for the popup's whole lifetime.
            ActivityHelper.showPopupWebView(activity, url, webViewConfiguration, popupConfiguration, BackPressAction.GO_BACK_OR_CLOSE, { e ->
                communityShown.set(false)
                Logger.w(TAG, "Close community view" + (if (e == null) " : succeeded" else " : $e"))
                runCallback { onCloseCallback.onCallback(e) }
            }, null, null)
        }
    }

    private fun buildWebViewConfiguration(): GamebaseWebViewConfiguration {
        return GamebaseWebViewConfiguration.newBuilder()
                .setStyle(1)
                .setBackgroundColor(Color.WHITE)
                .setNavigationBarVisible(false)
                .build()
    }

    /**
     * The size is computed in pixels and converted to dp because the builder takes dp values;
     * dimmedBackgroundColor comes from the configuration's backgroundColor.
     */
    private fun buildPopupConfiguration(activity: Activity, dimmedBackgroundColor: Int): WebViewPopupConfiguration {
        val screenSize = DisplayUtils.getDisplaySize(activity)
        val communitySize = calculateCommunitySize(screenSize)
        val width: Float = communitySize.first
        val height: Float = communitySize.second

        return WebViewPopupConfiguration.newBuilder()
                .setCalcRule(1)
                .setWidthDp(DisplayUtils.pixelToDp(width, activity))
                .setHeightDp(DisplayUtils.pixelToDp(height, activity))
                .setDimmedBackgroundColor(dimmedBackgroundColor)
                .enableFloatingCloseButton(true)
                .setFloatingCloseButtonImageResource(R.drawable.gamebase_community_close_button_image)
                .setFloatingCloseButtonPosition(WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT)
                .setFloatingCloseButtonSizeDp(24)
                .setFloatingCloseButtonOffsetDp(8)
                .setWebViewListener(object : GamebasePopupWebView.PopupWebViewListener {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                    }

                    override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
                        return false
                    }

                    // Recomputes the size from the current display each time a layout size is
                    // requested, so the popup follows rotation; it returns null when either view
                    // is missing.
                    override fun calculateLayoutSize(parentLayout: View?, popupLayout: View?): Pair<Int, Int>? {
                        if (parentLayout != null && popupLayout != null) {
                            val screenSize = DisplayUtils.getDisplaySize(activity)
                            val communitySize = calculateCommunitySize(screenSize)
                            val width: Float = communitySize.first
                            val height: Float = communitySize.second

                            Logger.v(TAG, "re-calculated size: ($width, $height)")
                            return Pair(DisplayUtils.pixelToDp(width, activity), DisplayUtils.pixelToDp(height, activity))
                        }
                        return null
                    }

                    override fun onOrientationChanged(view: WebView?, orientation: Int) {
                        Logger.v(TAG, "onOrientationChanged($orientation)")
                        // Reloads the current page on each orientation change; a null view leaves
                        // nothing to reload.
                        view?.reload()
                    }
                })
                .build()
    }

    /**
     * Fits a box with a fixed 1.85 ratio to 80 percent of the limiting screen side, with the box's
     * long side along the screen's long side. For 1920x1080 the ratio is about 1.78, so Case1
     * gives 1536 wide and about 830 high; for 2400x1080 the ratio is about 2.22, so Case2 gives
     * 864 high and 1598.4 wide.
     */
    fun calculateCommunitySize(screenSize: Pair<Int, Int>): Pair<Float, Float> {
        val width = screenSize.first.toFloat()
        val height = screenSize.second.toFloat()

        // Equal width and height fall into the portrait branch: 1000x1000 gives a ratio of 1, so
        // Case3 yields 800 high and about 432 wide.
        val communitySize = if (width > height) {
            Logger.v(TAG, "Landscape mode")
            // A zero height with a positive width makes this ratio infinite, so it goes to Case2
            // and yields a 0 by 0 size.
            if (width / height < 1.85f) {
                // Case1. 가로모드(width가 더 길다) + 가로 비율이 짧음 : 가로 기준
                Logger.v(TAG, "Case1. 가로모드(width가 더 길다) + 가로 비율이 짧음 : 가로 기준")
                val cWidth = width * 0.8f
                // 0.5405405f is 1 / 1.85
                val cHeight = cWidth * 0.5405405f
                Pair(cWidth, cHeight)
            } else {
                // Case2. 가로모드(width가 더 길다) + 세로 비율이 짧음 : 세로 기준
                Logger.v(TAG, "Case2. 가로모드(width가 더 길다) + 세로 비율이 짧음 : 세로 기준")
                val cHeight = height * 0.8f
                val cWidth = cHeight * 1.85f
                Pair(cWidth, cHeight)
            }
        } else {
            Logger.v(TAG, "Portrait mode")
            // Portrait mirrors landscape: 1080x1920 gives Case3 with 1536 high and about 830 wide,
            // and 1080x2400 gives Case4 with 864 wide and 1598.4 high.
            if (height / width < 1.85f) {
                // Case3. 세로모드(height가 더 길다) + 세로 비율이 짧음 : 세로 기준
                Logger.v(TAG, "Case3. 세로모드(height가 더 길다) + 세로 비율이 짧음 : 세로 기준")
                val cHeight = height * 0.8f
                val cWidth = cHeight * 0.5405405f
                Pair(cWidth, cHeight)
            } else {
                // Case4. 세로모드(height가 더 길다) + 가로 비율이 짧음 : 가로 기준
                Logger.v(TAG, "Case4. 세로모드(height가 더 길다) + 가로 비율이 짧음 : 가로 기준")
                val cWidth = width * 0.8f
                val cHeight = cWidth * 1.85f
                Pair(cWidth, cHeight)
            }
        }
        Logger.v(TAG, "Community size : (${communitySize.first} / $width, ${communitySize.second} / $height)")
        return communitySize
    }

    companion object {
        private const val TAG = "GamebaseCommunity"
    }
}
