/*
 * Shows a web page as a centred popup over the current activity. The constructor hides the action
 * bar, adds a dimmed full-screen RelativeLayout, inflates the popup layout and starts a load
 * timeout, while createWebView wires the buttons and loads the URL or inline HTML. The dimmed
 * layer stays invisible until onPageFinished, and calculateWebViewSize sizes and attaches the
 * popup box on global layout passes. WebViewBaseClient and WebViewChromeClient feed page events,
 * errors, custom schemes and file choosers back into the outer instance and read and clear its
 * shared state. Button, back-key, timeout and error closes end in dismiss, which restores the
 * action bar, tears the views down and fires the close callback.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.children

import com.pridalio.android.gamebase.ActivityHelper
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog
import com.pridalio.android.gamebase.base.ui.SimpleToast
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.bridge.ProtocolCallback
import com.pridalio.android.gamebase.util.CoroutineLauncher
import com.pridalio.android.gamebase.display.dpToPixelSize
import com.pridalio.android.gamebase.display.dpToPx
import com.pridalio.android.gamebase.filechooser.FileChooserFactory
import com.pridalio.android.gamebase.loading.LoadingIndicator
import com.pridalio.android.gamebase.protocol.WebProtocol
import com.pridalio.android.gamebase.util.runCallback as runOnMainThread
import com.pridalio.android.gamebase.webbrowser.WebErrorReporter
import com.pridalio.android.gamebase.webbrowser.WebViewIntent
import com.pridalio.android.gamebase.webbrowser.WebViewUtils
import com.pridalio.android.gamebase.webview.uploader.FileUploader

import java.util.Locale

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Each instance shows one popup. The constructor both builds and shows it, and registers it with
 * ActivityHelper.onPopupShown.
 */
class GamebasePopupWebView {

    private val activity: Activity
    private val intent: WebViewIntent
    private val popupConfiguration: WebViewPopupConfiguration

    /**
     * Set true at the start of dismiss and back to false at the end of its main-thread block;
     * while it is true, a detach of the popup layout counts as a planned teardown rather than an
     * unexpected close.
     */
    private var dismissed = false

    private var popupRootLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var webView: WebView? = null
    private var url: String? = null
    private var customTitle: String? = null
    private var backButton: View? = null
    private var backButtonEnabled = false
    private var closeButton: View? = null
    private var navigationBarVisible = true
    /**
     * Attached to both the WebView and the popup root, so the back key is caught whichever of them
     * holds focus.
     */
    private var keyListener: View.OnKeyListener
    /**
     * Pending chooser result from onShowFileChooser; onActivityResult hands it to fileUploader,
     * and it is cleared when the chooser cannot open or when the factory's first lambda runs.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var fileUploader: FileUploader? = null
    private var customSchemeHandler: WebProtocol? = null
    /**
     * URL prefixes compared case-insensitively in handleSchemeUrl; an empty list turns scheme
     * events off.
     */
    private var schemeList: List<String>
    /**
     * Receives the full matched URL; when null, handleSchemeUrl does nothing.
     */
    private var schemeEventCallback: GamebaseDataCallback<String>?
    private var closeCallback: GamebaseCallback?
    private var closeAfterSchemeEvent = true
    private var parentLayout: RelativeLayout
    private var loadingIndicator = LoadingIndicator()
    /**
     * 10 000 ms limit for a page to start loading; the default timeout job dismisses with error
     * 7002 when it elapses.
     */
    private val timeoutMillis: Long = 10000 /* 10 seconds */
    /**
     * Cancelled on every onPageStarted and in dismiss, so the timeout fires only if no page begins
     * loading in time.
     */
    private var timeoutJob: Job? = null
    /**
     * A job supplied by the configuration replaces the built-in timeout completely; it is started
     * and cancelled the same way as the default job.
     */
    private var customTimeoutJob: Job?
    private var previousActionBarShown: Boolean? = null
    /**
     * Height of the action bar hidden by the constructor, or 0 when the bar was not showing.
     */
    private var actionBarHeight = 0
    private var dimmedBackgroundColor: Int
    /**
     * Optional hooks from the configuration; a non-null calculateLayoutSize result takes
     * precedence over calcRule sizing.
     */
    private val webViewListener: PopupWebViewListener?
    private var orientation = 0
    /**
     * Re-runs sizing on each layout pass of parentLayout; dismiss removes it so it stops firing
     * once the views are gone.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { calculateWebViewSize(parentLayout) }

    /**
     * The popup is built and shown right away; all view work runs inside a coroutine launched on
     * Dispatchers.Main.
     */
    constructor(
        activity: Activity,
        intent: WebViewIntent,
        popupConfiguration: WebViewPopupConfiguration,
        closeEventCallback: GamebaseCallback?,
        schemeList: List<String>,
        schemeEventCallback: GamebaseDataCallback<String>?
    ) {
        this.keyListener = SimpleKeyListener()
        this.parentLayout = RelativeLayout(activity)

        this.activity = activity
        this.intent = intent
        this.popupConfiguration = popupConfiguration
        this.closeCallback = closeEventCallback
        this.schemeList = schemeList
        this.schemeEventCallback = schemeEventCallback
        customTimeoutJob = popupConfiguration.customTimeoutJob
        dimmedBackgroundColor = popupConfiguration.dimmedBackgroundColor
        webViewListener = popupConfiguration.webViewListener
        // Baseline orientation for checkOrientationChanged.
        orientation = activity.resources.configuration.orientation
        // Registers this popup with the helper before any of its views exist.
        ActivityHelper.onPopupShown(activity, this)

        CoroutineLauncher.launch("GamebasePopupWebView.show", Dispatchers.Main) {
            // 액션바가 보여지고 있다면, 임시로 감추고 보여져야할 값과 액션바의 높이를 구한다.
            val prevActionBarShownPair: Pair<Boolean?, Int> = try {
                // AppCompatActivity 일 경우
                val appCompatActivityClazz = appCompatActivityClass()
                val appCompatActivity = appCompatActivityClazz.cast(activity)
                val supportActionBar = appCompatActivityClazz
                    .getDeclaredMethod("getSupportActionBar")
                    .invoke(appCompatActivity)
                // With no support action bar there is nothing to hide, and the null state stored
                // means dismiss restores nothing.
                if (supportActionBar == null) {
                    Pair(null, 0)
                } else {
                    // ActionBar is looked up in the same package as the AppCompatActivity class
                    // that loaded, so AndroidX and support-library classes are never mixed.
                    val supportActionBarClazz = Class.forName(appCompatActivityClazz.`package`!!.name + ".ActionBar")
                    val isShowing = supportActionBarClazz.getDeclaredMethod("isShowing")
                        .invoke(supportActionBar) as Boolean?
                    val height = supportActionBarClazz.getDeclaredMethod("getHeight")
                        .invoke(supportActionBar) as Int?
                    val actionBarHeight = height ?: 0
                    // The height is read before hide(), while the bar is still laid out.
                    supportActionBarClazz
                        .getDeclaredMethod("hide")
                        .invoke(supportActionBar)
                    Pair(
                        isShowing,
                        if (isShowing != null && isShowing) {
                            actionBarHeight
                        } else {
                            0
                        }
                    )
                }
            } catch (e: Exception) {
                // In the framework path actionBar may be null, which gives (null, 0), so dismiss
                // later restores nothing.
                val isShowing = activity.actionBar?.isShowing
                activity.actionBar?.hide()
                val actionBarHeight = activity.actionBar?.height ?: 0
                Pair(
                    isShowing,
                    if (isShowing != null && isShowing) {
                        actionBarHeight
                    } else {
                        0
                    }
                )
            }

            // Saved for dismiss, which shows or hides the bar to return it to this state.
            this@GamebasePopupWebView.previousActionBarShown = prevActionBarShownPair.first
            this@GamebasePopupWebView.actionBarHeight = prevActionBarShownPair.second

            // The dimmed layer stays invisible while the first page loads;
            // showParentLayoutAnimated reveals it from onPageFinished.
            hideParentLayout()

            // Clicks that no popup view consumes reach this listener, giving the touch-outside
            // close. It goes through closeByUser, which skips ActivityHelper.onPopupDismissed.
            parentLayout.setOnClickListener {
                if (popupConfiguration.closeOnTouchOutside) {
                    closeByUser()
                }
            }
            parentLayout.setBackgroundColor(dimmedBackgroundColor)

            // The full-screen overlay goes on top of the activity content; the popup box is added
            // to it later, in calculateWebViewSize.
            activity.addContentView(parentLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Inflated with a null parent, so the box has no layout params until
            // calculateWebViewSize assigns RelativeLayout params and adds it.
            popupRootLayout = activity.layoutInflater.inflate(R.layout.activity_web_popup, null) as LinearLayout
            popupRootLayout?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                // A detach while dismissed is false means the views were removed by something
                // other than dismiss. The close callback then receives error 31 once and is
                // cleared, so dismiss cannot fire it again.
                override fun onViewDetachedFromWindow(v: View) {
                    if (!dismissed) {
                        Logger.d(TAG, "call closeEventCallback() in onViewDetachedFromWindow")
                        closeCallback?.onCallback(GamebaseError.newError(DOMAIN, 31))
                        closeCallback = null
                    }
                }
            })

            // isAlive is checked because adding a listener to a dead ViewTreeObserver throws
            // IllegalStateException.
            parentLayout.viewTreeObserver.run {
                if (isAlive) {
                    addOnGlobalLayoutListener(globalLayoutListener)
                }
            }
            // This container is handed to createWebView, which finds the WebView, buttons, title
            // and navigation bar inside it.
            val rootLayout = popupRootLayout!!.findViewById<ViewGroup>(R.id.layout_webview_popup)
            createWebView(rootLayout, intent)
            // A non-null custom job from the configuration is used as is; otherwise a job is
            // created here and started on the next line.
            timeoutJob = customTimeoutJob ?: CoroutineLauncher.createJob {
                try {
                    withTimeout(timeoutMillis) {
                        // Waits longer than the timeout, so the timeout fires unless the job is cancelled first.
                        delay(timeoutMillis * 2)
                    }
                } catch (e: TimeoutCancellationException) {
                    // Reached 10 000 ms after start if nothing cancelled the job. A normal cancel
                    // raises a plain CancellationException, which this catch does not take, so
                    // cancelling never dismisses.
                    dismiss(GamebaseError.newError(DOMAIN, 7002, e), false)
                }
            }
            timeoutJob?.start()
        }
    }

    /**
     * Sizes the popup box and, on the first pass, attaches it; runs from the global layout
     * listener. Orientation is checked on every call, so onOrientationChanged still fires when
     * popupRootLayout is gone or the size has not changed.
     */
    private fun calculateWebViewSize(parentLayout: RelativeLayout) {
        val isChanged = checkOrientationChanged()
        val rootLayout = popupRootLayout
        if (rootLayout == null) {
            onOrientationChanged(isChanged)
            return
        }

        // Listener values are in dp and are converted with the display density; a null result or
        // no listener falls back to calcRule, and any rule other than 0 or 1 gives a 0x0 box.
        val size: Pair<Int, Int> = webViewListener?.calculateLayoutSize(parentLayout, rootLayout)?.let { (width, height) ->
            Pair(convertDpToPixel(activity, width), convertDpToPixel(activity, height))
        } ?: when (popupConfiguration.calcRule) {
            // Rule 0 scales the parent: a 1080x1920 parent with ratios 0.8 and 0.5 gives 864x960.
            0 -> Pair(
                (parentLayout.width * popupConfiguration.widthRatio).roundToInt(),
                (parentLayout.height * popupConfiguration.heightRatio).roundToInt()
            )
            // Rule 1 takes fixed dp clamped to the parent: 400 dp at density 3.0 is 1200 px, so a
            // parent 1080 px wide yields 1080.
            1 -> Pair(
                min(parentLayout.width, convertDpToPixel(activity, popupConfiguration.widthDp)),
                min(parentLayout.height, convertDpToPixel(activity, popupConfiguration.heightDp))
            )
            else -> Pair(0, 0)
        }
        val width = size.first
        val height = size.second

        // The early return on an unchanged size matters, because assigning layoutParams requests
        // another layout, which would call this listener again without end.
        if (rootLayout.layoutParams?.width == width && rootLayout.layoutParams?.height == height) {
            Logger.v(TAG, "onGlobalLayout() : size is same. return")
            onOrientationChanged(isChanged)
            return
        }

        Logger.v(TAG, "Parent Layout size : (" + parentLayout.width + ", " + parentLayout.height + ")")
        Logger.v(TAG, "density : (" + activity.applicationContext.resources.displayMetrics.density + ")")
        Logger.v(TAG, "webview layout width : " + rootLayout.layoutParams?.width + " -> " + width)
        Logger.v(TAG, "webview layout height : " + rootLayout.layoutParams?.height + " -> " + height)

        // CENTER_IN_PARENT keeps the box centred in the dimmed layer, and the floating close
        // button's placement relies on this.
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootLayout.layoutParams = layoutParams

        // The first sizing pass adds the box, so the popup enters the view tree only after a
        // layout pass; later passes only resize it.
        var isAdded = false
        for (child in parentLayout.children) {
            if (child == rootLayout) {
                isAdded = true
            }
        }
        if (!isAdded) {
            parentLayout.addView(rootLayout)
            if (popupConfiguration.floatingCloseButtonEnabled) {
                // Created once, right after the box is added, because its relative rules refer to
                // the box's id within the same parent.
                createFloatingCloseButton(activity, parentLayout, rootLayout, popupConfiguration)
            }
        }
        onOrientationChanged(isChanged)
    }

    /**
     * Reveals the dimmed layer with a 200 ms fade from alpha 0 to 1. The visibility check means
     * later onPageFinished calls, such as after in-page navigation, neither replay the fade nor
     * touch the indicator.
     */
    private fun showParentLayoutAnimated() {
        if (parentLayout.visibility == View.VISIBLE) {
            return
        }
        Logger.d(TAG, "progress : " + webView?.progress)
        val anim: Animation = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 200
        parentLayout.visibility = View.VISIBLE
        parentLayout.animation = anim
        // The loading indicator shown by hideParentLayout is dismissed once content is visible.
        if (popupConfiguration.showProgressOnLoading) {
            loadingIndicator.dismiss()
        }
    }

    /**
     * Check if the orientation has changed.
     */
    private fun checkOrientationChanged(): Boolean {
        val newOrientation = activity.resources.configuration.orientation
        val changed = newOrientation != orientation
        if (changed) {
            orientation = newOrientation
        }
        return changed
    }

    /**
     * INVISIBLE keeps parentLayout measured, so layout passes and sizing still run while it is
     * hidden; GONE would leave it with no width or height for calcRule 0 to scale.
     */
    private fun hideParentLayout() {
        parentLayout.visibility = View.INVISIBLE
        if (popupConfiguration.showProgressOnLoading) {
            loadingIndicator.show(activity, true, true, 2000)
        }
    }

    /**
     * Adds an ImageView next to the popup box according to floatingCloseButtonPosition, with size
     * and offset converted from dp to pixels. Does nothing if any view argument is null.
     */
    private fun createFloatingCloseButton(
        activity: Activity?,
        parentLayout: RelativeLayout?,
        popupRootLayout: ViewGroup?,
        popupConfiguration: WebViewPopupConfiguration
    ) {
        if (activity != null && parentLayout != null && popupRootLayout != null) {
            val closeButtonView = ImageView(activity)
            val buttonSize = popupConfiguration.floatingCloseButtonSizeDp.dpToPixelSize(activity)
            val params = RelativeLayout.LayoutParams(buttonSize, buttonSize)
            val offset = popupConfiguration.floatingCloseButtonOffsetDp.dpToPixelSize(activity)
            // TOP_* and BOTTOM_* put the button above or below the box, with the offset as a
            // margin toward it; LEFT_* and RIGHT_* do the same at the sides. For example,
            // TOP_RIGHT aligns the button's right edge with the box and leaves offset pixels
            // between the button's bottom and the box's top.
            when (popupConfiguration.floatingCloseButtonPosition) {
                WebViewPopupFloatingCloseButtonPosition.TOP_LEFT -> {
                    params.addRule(RelativeLayout.ABOVE, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_LEFT, popupRootLayout.id)
                    params.setMargins(0, 0, 0, offset)
                }
                WebViewPopupFloatingCloseButtonPosition.TOP_CENTER -> {
                    params.addRule(RelativeLayout.ABOVE, popupRootLayout.id)
                    // CENTER_HORIZONTAL and CENTER_VERTICAL are parent-relative in RelativeLayout,
                    // so the id only acts as a non-zero true flag. The button still lines up with
                    // the box because the box is itself centred in the parent.
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, popupRootLayout.id)
                    params.setMargins(0, 0, 0, offset)
                }
                WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT -> {
                    params.addRule(RelativeLayout.ABOVE, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_RIGHT, popupRootLayout.id)
                    params.setMargins(0, 0, 0, offset)
                }
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_LEFT -> {
                    params.addRule(RelativeLayout.BELOW, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_LEFT, popupRootLayout.id)
                    params.setMargins(0, offset, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_CENTER -> {
                    params.addRule(RelativeLayout.BELOW, popupRootLayout.id)
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, popupRootLayout.id)
                    params.setMargins(0, offset, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.BOTTOM_RIGHT -> {
                    params.addRule(RelativeLayout.BELOW, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_RIGHT, popupRootLayout.id)
                    params.setMargins(0, offset, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.LEFT_TOP -> {
                    params.addRule(RelativeLayout.LEFT_OF, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_TOP, popupRootLayout.id)
                    params.setMargins(0, 0, offset, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.LEFT_CENTER -> {
                    params.addRule(RelativeLayout.LEFT_OF, popupRootLayout.id)
                    params.addRule(RelativeLayout.CENTER_VERTICAL, popupRootLayout.id)
                    params.setMargins(0, 0, offset, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.LEFT_BOTTOM -> {
                    params.addRule(RelativeLayout.LEFT_OF, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, popupRootLayout.id)
                    params.setMargins(0, 0, offset, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.RIGHT_TOP -> {
                    params.addRule(RelativeLayout.RIGHT_OF, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_TOP, popupRootLayout.id)
                    params.setMargins(offset, 0, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.RIGHT_CENTER -> {
                    params.addRule(RelativeLayout.RIGHT_OF, popupRootLayout.id)
                    params.addRule(RelativeLayout.CENTER_VERTICAL, popupRootLayout.id)
                    params.setMargins(offset, 0, 0, 0)
                }
                WebViewPopupFloatingCloseButtonPosition.RIGHT_BOTTOM -> {
                    params.addRule(RelativeLayout.RIGHT_OF, popupRootLayout.id)
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, popupRootLayout.id)
                    params.setMargins(offset, 0, 0, 0)
                }
                else -> {}
            }
            closeButtonView.layoutParams = params
            closeButtonView.setImageResource(popupConfiguration.floatingCloseButtonImageResource)
            closeButtonView.isClickable = true
            // Same close as the navigation bar's close button: isRequested is false, so
            // ActivityHelper.onPopupDismissed is called.
            closeButtonView.setOnClickListener { dismiss(null, false) }
            parentLayout.addView(closeButtonView)
        }
    }

    /**
     * Close the WebView if the user requests it.
     */
    fun closeByUser() {
        // isRequested true makes dismiss skip ActivityHelper.onPopupDismissed; the touch-outside
        // listener uses this path.
        dismiss(null, true)
    }

    /**
     * Runs on the main dispatcher and acts on the intent's back-key action: IGNORE does nothing,
     * ALWAYS_CLOSE dismisses, and any other value steps back through history or dismisses when
     * there is none.
     */
    @Suppress("kotlin:S1541")
    fun onBackPressed() {
        CoroutineLauncher.launch("GamebasePopupWebView.onBackPressed()", Dispatchers.Main) {
            // Captured once, so the branch acts on the WebView present when the coroutine runs; it
            // is null after destroyWebView.
            val webView = webView

            when (this@GamebasePopupWebView.intent.getBackKeyAction()) {
                BackPressAction.IGNORE -> {
                    Logger.d(TAG, "onBackPressed() -> ignore Back Key")
                    return@launch
                }

                BackPressAction.ALWAYS_CLOSE -> {
                    Logger.d(TAG, "onBackPressed() -> dismiss()")
                    dismiss(null, false)
                }

                BackPressAction.GO_BACK_OR_CLOSE -> this@GamebasePopupWebView.goBackOrDismiss(webView)

                else -> this@GamebasePopupWebView.goBackOrDismiss(webView)
            }
        }
    }

    /**
     * Consumes both the down and up events of the back key but acts only on ACTION_UP, so one
     * press calls onBackPressed once and the activity never receives it. Other keys pass through.
     */
    private inner class SimpleKeyListener : View.OnKeyListener {
        override fun onKey(
            v: View?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                event?.let {
                    if (it.action == KeyEvent.ACTION_UP) {
                        onBackPressed()
                    }
                }
                return true
            }
            return false
        }
    }

    /**
     * Asks the popup root to remove the WebView before destroying it, then nulls the field so
     * later callbacks and back presses find no WebView.
     */
    private fun destroyWebView() {
        popupRootLayout?.removeView(webView)
        webView?.run {
            destroy()
            webView = null
        }
    }

    /**
     * Installs this popup's clients and settings on the given WebView and ignores a null view. It
     * must run before any load, so that the client's onPageStarted is in place to cancel the
     * timeout.
     */
    fun configureWebView(webView: WebView?) {
        if (webView == null) {
            return
        }
        webView.run {
            webViewClient = WebViewBaseClient()
            webChromeClient = WebViewChromeClient()
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true /* localStorage 사용 허용 */
            loadWithOverviewMode = false
            useWideViewPort = true
            allowFileAccess = true
            allowContentAccess = true
            setSupportMultipleWindows(true)
            // MIXED_CONTENT_NEVER_ALLOW blocks HTTP subresources on HTTPS pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // setAcceptCookie applies to the whole CookieManager, while third-party cookies are
        // enabled for this WebView only.
        CookieManager.getInstance().run {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }
    }

    /**
     * A non-empty customTitle always wins over the page title; with neither, the text is set to
     * null and appears empty. Does nothing when the layout has no title_view.
     */
    private fun applyTitle(title: String?) {
        titleView?.let {
            if (TextUtils.isEmpty(customTitle)) {
                it.text = title
            } else {
                it.text = customTitle
            }
        }
    }

    /**
     * Main-frame errors close the popup unless the user can still leave on their own (back key not
     * IGNORE, or navigation bar shown) and closeOnHttpError is false. For example,
     * GO_BACK_OR_CLOSE with closeOnHttpError false gives false and the error page stays; with
     * closeOnHttpError true a main-frame error gives true. Subresource errors always give false.
     */
    private fun shouldDismissOnError(isForMainFrame: Boolean): Boolean {
        return if (shouldHandleBackPress() && !popupConfiguration.closeOnHttpError) false else isForMainFrame
    }

    fun handleSchemeUrl(url: String?) {
        if (schemeEventCallback == null || schemeList.isEmpty() || url == null || url.isEmpty()) {
            return
        }
        for (scheme in schemeList) {
            if (url.lowercase(Locale.ROOT).startsWith(scheme.lowercase(Locale.ROOT))) {
                runOnMainThread {
                    schemeEventCallback!!.onCallback(url, null)

                    if (closeAfterSchemeEvent) {
                        Gamebase.WebView.closeWebView(activity)
                    }
                }
                return
            }
        }
    }

    /**
     * Delegates to the intent's protocol handler; with no handler the result is false and the load
     * proceeds.
     */
    fun shouldHandleCustomScheme(view: WebView?, url: String?): Boolean {
        Logger.d(TAG, "shouldHandleCustomScheme($url)")
        return customSchemeHandler?.shouldHandleCustomScheme(activity, view, url) ?: false
    }

    /**
     * Routes WebView navigation and error events into the popup: a page start cancels the timeout,
     * a page finish reveals the popup, main-frame failures may dismiss, and URL loads are checked
     * against schemes, the listener and the protocol handler.
     */
    inner class WebViewBaseClient : WebViewClient() {
        /**
         * Set in onPageStarted and used only for the loading-time log in onPageFinished.
         */
        private var pageStartTime: Long = 0

        /**
         * Builds "NAME(code) : text(description)". An unlisted code 123 with description "x" gives
         * "ERROR_NOT_DEFINED(123) : Not defined in WebViewClient.java(x)".
         */
        private fun getErrorMessage(
            errorCode: Int,
            description: String
        ): String {
            val codeErrorString = when (errorCode) {
                WebViewClient.ERROR_AUTHENTICATION -> Pair(
                    "ERROR_AUTHENTICATION",
                    "User authentication failed on server"
                )
                WebViewClient.ERROR_BAD_URL -> Pair("ERROR_BAD_URL", "Malformed URL")
                WebViewClient.ERROR_CONNECT -> Pair(
                    "ERROR_CONNECT",
                    "Failed to connect to the server"
                )
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> Pair(
                    "ERROR_FAILED_SSL_HANDSHAKE",
                    "Failed to perform SSL handshake"
                )
                WebViewClient.ERROR_FILE -> Pair("ERROR_FILE", "Generic file error")
                WebViewClient.ERROR_FILE_NOT_FOUND -> Pair(
                    "ERROR_FILE_NOT_FOUND",
                    "File not found"
                )
                WebViewClient.ERROR_HOST_LOOKUP -> Pair(
                    "ERROR_HOST_LOOKUP",
                    "Server or proxy hostname lookup failed"
                )
                WebViewClient.ERROR_IO -> Pair(
                    "ERROR_IO",
                    "Failed to read or write to the server"
                )
                WebViewClient.ERROR_PROXY_AUTHENTICATION -> Pair(
                    "ERROR_PROXY_AUTHENTICATION",
                    "User authentication failed on proxy"
                )
                WebViewClient.ERROR_REDIRECT_LOOP -> Pair(
                    "ERROR_REDIRECT_LOOP",
                    "Too many redirects"
                )
                WebViewClient.ERROR_TIMEOUT -> Pair("ERROR_TIMEOUT", "Connection timed out")
                WebViewClient.ERROR_TOO_MANY_REQUESTS -> Pair(
                    "ERROR_TOO_MANY_REQUESTS",
                    "Too many requests during this load"
                )
                WebViewClient.ERROR_UNKNOWN -> Pair("ERROR_UNKNOWN", "Generic error")
                WebViewClient.ERROR_UNSAFE_RESOURCE -> Pair(
                    "ERROR_UNSAFE_RESOURCE",
                    "Resource load was canceled by Safe Browsing"
                )
                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> Pair(
                    "ERROR_UNSUPPORTED_AUTH_SCHEME",
                    "Unsupported authentication scheme (not basic or digest)"
                )
                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> Pair(
                    "ERROR_UNSUPPORTED_SCHEME",
                    "Unsupported URI scheme"
                )
                else -> Pair("ERROR_NOT_DEFINED", "Not defined in WebViewClient.java")
            }
            return codeErrorString.first + "(" + errorCode + ")" +
                " : " + codeErrorString.second + "(" + description + ")"
        }

        /**
         * History changes, including those made without a full page load, refresh the back button
         * so it follows canGoBack.
         */
        override fun doUpdateVisitedHistory(
            view: WebView?,
            url: String?,
            isReload: Boolean
        ) {
            Logger.v(TAG, "doUpdateVisitedHistory : $url")
            updateBackButtonVisibility()
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Each finished page notifies the listener and asks for the popup to be shown; only the
         * first request fades it in.
         */
        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
            Logger.d(TAG, "onPageFinished($url)")
            Logger.d(TAG, "Page loading time: " + (System.currentTimeMillis() - pageStartTime) + "ms")

            updateBackButtonVisibility()
            webViewListener?.onPageFinished(view, url)

            CoroutineLauncher.launch("GamebasePopupWebView.show", Dispatchers.Main) {
                showParentLayoutAnimated()
            }
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            Logger.d(TAG, "onPageStarted($url)")
            // Any page start stops the load timeout, whether or not the page later succeeds; later
            // pages do not restart it.
            timeoutJob?.cancel()
            pageStartTime = System.currentTimeMillis()
            webViewListener?.onPageStarted(view, url, favicon)
            super.onPageStarted(view, url, favicon)
        }

        /**
         * The request is only logged; the base class implementation cancels it.
         */
        override fun onReceivedClientCertRequest(
            view: WebView?,
            request: ClientCertRequest?
        ) {
            Logger.w(TAG, "onReceivedClientCertRequest : $request")
            super.onReceivedClientCertRequest(view, request)
        }

        /**
         * Logs the error and reports it to WebErrorReporter with a lambda that stops loading on
         * this view, then dismisses with error 7003 only when shouldDismissOnError allows it. A
         * null request counts as not main frame, and a null error gives code -1.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            var logMessage = ""
            if (request != null) {
                logMessage += """
                        
                        URL : ${request.url}
                        """.trimIndent()
            }
            if (error != null) {
                logMessage += """
                        
                        ErrorCode : ${error.errorCode}
                        """.trimIndent()
                logMessage += """
                        
                        Description : ${error.description}
                        """.trimIndent()
            }
            Logger.d(TAG, "onReceivedError > $logMessage")
            val url = request?.url?.toString()
            WebErrorReporter.report(url, error?.errorCode ?: -1, { view?.stopLoading() })
            super.onReceivedError(view, request, error)
            if (shouldDismissOnError(request?.isForMainFrame ?: false)) {
                val e = GamebaseError.newError(
                    DOMAIN,
                    7003,
                    GamebaseException(
                        "WebViewBaseClient.onReceivedError", error?.errorCode ?: -1,
                        getErrorMessage(error?.errorCode ?: -1, error?.description.toString())
                    )
                )
                dismiss(e, false)
            }
        }

        /**
         * HTTP status errors, such as a 404 on the main document, follow the same close rule; the
         * exception carries the status code, or -1 when there is no response.
         */
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            val description = StringBuilder()
            if (request?.url != null) {
                description.append("url : ").append(request.url)
            }
            if (errorResponse != null) {
                description.append(", http status code : ").append(errorResponse.statusCode)
            }
            Logger.d(TAG, "onReceivedHttpError($description)")
            super.onReceivedHttpError(view, request, errorResponse)
            if (shouldDismissOnError(request?.isForMainFrame ?: false)) {
                val e = GamebaseError.newError(
                    DOMAIN,
                    7003,
                    GamebaseException(
                        "WebViewBaseClient.onReceivedHttpError", errorResponse?.statusCode ?: -1,
                        errorResponse.toString()
                    )
                )
                dismiss(e, false)
            }
        }

        /**
         * super is not called, so the load waits for the user's choice in the dialog instead of
         * being cancelled at once.
         */
        @Suppress("kotlin:S1541")
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            val description = StringBuilder()
            if (error != null) {
                description.append("url : ").append(error.url)
                description.append(", ")
                description.append("ssl error : ").append(error.toString())
            }
            Logger.d(TAG, "onReceivedSslError($description)")
            showSslErrorDialog(handler, error)
        }

        /**
         * Reports the renderer crash and closes the popup.
         */
        override fun onRenderProcessGone(
            webView: WebView?,
            detail: RenderProcessGoneDetail
        ): Boolean {
            // Returning true tells the system the app handled the renderer loss, so the app
            // process is not killed. The WebView is unusable afterwards, and dismiss destroys it.
            Logger.w(TAG, "Popup WebView closed due to unexpected native crash")
            GamebaseCore.getInstance().internalReport?.reportRenderProcessGone(
                webView?.url,
                WebViewUtils.getRenderProcessGoneInfo(webView, detail)
            )
            val e = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                7999,
                "Popup WebView closed due to unexpected native crash"
            )
            dismiss(e, false)
            return true
        }

        /**
         * Order matters: scheme events fire for every URL first, then the listener may claim the
         * URL, then the protocol handler; only when none returns true does the WebView load it. A
         * null request becomes an empty URL, which handleSchemeUrl ignores.
         */
        @Suppress("kotlin:S1541")
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url = if (request != null && request.url != null) request.url.toString() else ""
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")
            handleSchemeUrl(url)
            if (webViewListener != null && webViewListener.shouldOverrideUrl(view, url)) {
                return true
            }
            return if (shouldHandleCustomScheme(view, url)) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            inDescription: String?,
            inFailingUrl: String?
        ) {
        }
    }

    /**
     * Asks the user about an SSL error using localized strings. Continue calls proceed and the
     * page loads. The negative button dismisses with error 7003 only when
     * shouldDismissOnError(true) is true, that is, when the back key is IGNORE with the navigation
     * bar hidden, or when closeOnHttpError is set.
     */
    fun showSslErrorDialog(
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        SimpleAlertDialog.show(
            activity,
            R.style.GamebaseTheme_Dialog,
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                    .getLocalizedStringValue("ssl_error_popup_title"),
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                    .getLocalizedStringValue("ssl_error_popup_message"),
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                    .getLocalizedStringValue("common_continue_button"),
            { _, _ -> handler?.proceed() },
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                    .getLocalizedStringValue("common_negative_button"), { _, _ ->
                if (shouldDismissOnError(true)) {
                    dismiss(
                        GamebaseError.newError(
                            DOMAIN,
                            7003,
                            GamebaseException("WebViewBaseClient.onReceivedSslError", -1, "SSL_ERROR : $error")
                        ),
                        false
                    )
                }
            },
            null,
            false
        )
    }

    /**
     * Visible only when the intent enables the button and the WebView has history; INVISIBLE keeps
     * the button's space in the navigation bar.
     */
    private fun updateBackButtonVisibility() {
        backButton?.let {
            it.visibility = if (backButtonEnabled && webView?.canGoBack() == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }

    /**
     * Passes the orientation value just stored by checkOrientationChanged to the listener.
     */
    private fun onOrientationChanged(isChanged: Boolean) {
        if (isChanged) {
            webViewListener?.onOrientationChanged(webView, orientation)
        }
    }

    /**
     * Flags dismissed and cancels the timeout synchronously, then on the main dispatcher restores
     * the action bar, destroys the WebView, detaches both layers, hides the indicator and fires
     * the close callback. ActivityHelper is told unless isRequested is true.
     */
    @Suppress("NAME_SHADOWING")
    private fun dismiss(
        exception: GamebaseException?,
        isRequested: Boolean = false
    ) {
        Logger.d(TAG, "dismiss(exception=$exception, isRequested=$isRequested)")

        // Set before the views are removed, so onViewDetachedFromWindow sees a planned teardown
        // and does not send error 31.
        this.dismissed = true
        this.timeoutJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }

        CoroutineLauncher.launch("GamebasePopupWebView.dismiss", Dispatchers.Main) {
            // 액션바가 이전에 보여지고 있었다면, 다시 보여준다.
            this@GamebasePopupWebView.previousActionBarShown?.also { isShowing ->
                activity.let { activity ->
                    try {
                        // Mirrors the constructor's reflection: a saved true shows the bar and
                        // false hides it, using the AppCompat bar when reachable and the framework
                        // bar otherwise.
                        val appCompatActivityClazz = appCompatActivityClass()
                        val appCompatActivity = appCompatActivityClazz.cast(activity)
                        val supportActionBar = appCompatActivityClazz
                            .getDeclaredMethod("getSupportActionBar")
                            .invoke(appCompatActivity)

                        val supportActionBarClazz = Class.forName(appCompatActivityClazz.`package`!!.name + ".ActionBar")
                        if (isShowing) {
                            supportActionBar?.run {
                                supportActionBarClazz
                                    .getDeclaredMethod("show")
                                    .invoke(this)
                            }
                        } else {
                            supportActionBar?.run {
                                supportActionBarClazz
                                    .getDeclaredMethod("hide")
                                    .invoke(this)
                            }
                        }
                    } catch (e: Exception) {
                        if (isShowing) {
                            activity.actionBar?.show()
                        } else {
                            activity.actionBar?.hide()
                        }
                    }
                }
            }
            // Cleared so that a second dismiss leaves the action bar alone.
            this@GamebasePopupWebView.previousActionBarShown = null

            destroyWebView()

            parentLayout.run {
                // The listener is removed first, so the view removals below cannot trigger
                // calculateWebViewSize again.
                viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
                removeView(popupRootLayout)

                (parent as ViewManager?)?.run {
                    // parentLayout was added with addContentView, so its parent is the activity's
                    // content container; removing it there takes the dimmed layer and the box off
                    // screen.
                    removeView(popupRootLayout)
                    removeView(parentLayout)
                }
            }
            // With the field null, any later calculateWebViewSize call returns early.
            popupRootLayout = null

            if (popupConfiguration.showProgressOnLoading) {
                loadingIndicator.dismiss()
            }

            runOnMainThread {
                Logger.d(TAG, "onCloseEventCallback in dismiss()")
                // Cleared after use, so a later dismiss or detach finds nothing to call.
                closeCallback?.onCallback(exception)
                closeCallback = null
            }

            if (!isRequested) {
                ActivityHelper.onPopupDismissed(activity)
            }

            // Reset at the end so the instance no longer counts as being dismissed.
            dismissed = false
        }
        // Called directly rather than inside the coroutine above.
        fileUploader?.release(activity)
    }

    /**
     * Forwards results meant for the file uploader. Codes 38601 and 38602 go to its result handler
     * together with the pending filePathCallback. Code 10 is unpacked as a permission result from
     * the permissions and grantResults extras, with empty arrays when they are missing. Other
     * codes are ignored.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, $data)")
        when (requestCode) {
            38601, 38602 -> {
                // Without a pending chooser callback the result has nowhere to go and is dropped.
                if (filePathCallback != null) {
                    fileUploader?.onActivityResult(requestCode, resultCode, data, filePathCallback!!)
                }
            }

            10 -> {
                val permissions = data?.getStringArrayExtra("permissions") ?: arrayOf()
                val grantResults = data?.getIntArrayExtra("grantResults") ?: intArrayOf()
                fileUploader?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Registers the gamebase/showwebview protocol, whose action makes the view focusable in touch
     * mode and gives it focus, so key events, back included, reach it.
     */
    private fun registerProtocolHandler(handler: WebProtocolHandler) {
        handler.setProtocol(
            "gamebase", "showwebview",
            ProtocolCallback(ProtocolCallback.ACTION_SHOW_WEBVIEW) { view, _ ->
                view?.isFocusableInTouchMode = true
                view?.requestFocus()
            }
        )
    }

    /**
     * Reads each display option from the intent, binds the inflated views, configures the WebView
     * and starts the first load, all in one main-dispatcher coroutine.
     */
    private fun createWebView(
        parentLayout: ViewGroup,
        intent: WebViewIntent
    ) {
        CoroutineLauncher.launch("GamebasePopupWebView.onCreate()", Dispatchers.Main) {
            url = intent.url
            customSchemeHandler = intent.getWebProtocols()

            val handler = customSchemeHandler
            if (handler != null) {
                // The cast requires the intent's protocol object to be a WebProtocolHandler; any
                // other type throws ClassCastException.
                registerProtocolHandler(handler as WebProtocolHandler)
            }
            webView = parentLayout.findViewById<WebView>(R.id.webview)
            backButton = parentLayout.findViewById(R.id.back_button)
            closeButton = parentLayout.findViewById(R.id.close_button)
            webView?.setBackgroundColor(intent.backgroundColor)
            titleView = parentLayout.findViewById<TextView>(R.id.title_view)
            val navigationBar = parentLayout.findViewById<View>(R.id.navigation_bar)
            customTitle = intent.titleText
            closeAfterSchemeEvent = intent.isAutoCloseByCustomScheme()
            val toolbarColor = intent.getNavigationBarColor(-1)
            // -1 means the intent gave no value and leaves the layout's own height. A hidden bar
            // forces a height of 0 dp, so it takes no space even though it is only INVISIBLE.
            var toolbarHeight = intent.getNavigationBarHeight(-1)
            if (!intent.isNavigationBarVisible()) {
                toolbarHeight = 0
            }
            navigationBarVisible = intent.isNavigationBarVisible()
            backButtonEnabled = intent.isBackButtonVisible(true)
            val backButtonImageResource = intent.getBackButtonImageResource()
            val closeButtonImageResource = intent.getCloseButtonImageResource()
            val renderOutsideSafeArea = intent.isRenderOutsideSafeArea
            val window = activity.window
            WebViewUtils.applySafeAreaMode(false, renderOutsideSafeArea, window)
            if (navigationBar != null) {
                navigationBar.visibility = if (navigationBarVisible) View.VISIBLE else View.INVISIBLE
                if (toolbarColor != -1) {
                    navigationBar.setBackgroundColor(toolbarColor)
                }
                if (toolbarHeight != -1) {
                    val layoutParams = navigationBar.layoutParams
                    layoutParams.height = toolbarHeight.dpToPx(parentLayout.context)
                    navigationBar.layoutParams = layoutParams
                }
            }
            if (backButton != null) {
                // A custom image replaces the icon only when it differs from the default resource.
                if (backButtonImageResource != WebViewIntent.DEFAULT_BACK_BUTTON_IMAGE) {
                    (parentLayout.findViewById<View>(R.id.back_button_image) as ImageView).setImageResource(
                        backButtonImageResource
                    )
                }
                // The on-screen back button follows the same back-key action as the hardware key.
                backButton!!.setOnClickListener { onBackPressed() }
            }
            if (closeButton != null) {
                if (closeButtonImageResource != WebViewIntent.DEFAULT_CLOSE_BUTTON_IMAGE) {
                    (parentLayout.findViewById<View>(R.id.close_button_image) as ImageView).setImageResource(
                        closeButtonImageResource
                    )
                }
                closeButton!!.setOnClickListener { dismiss(null, false) }
            }

            // Passing a null page title makes the custom title, if any, show before the page
            // reports its own.
            applyTitle(null)

            updateBackButtonVisibility()

            // Clients and settings are installed before the load below.
            configureWebView(webView)

            if (intent.isFixedFontSize) {
                // Pins the WebView's text zoom at 100 percent.
                webView?.settings?.textZoom = 100
            }
            // This switch is process-wide and affects every WebView in the app.
            WebView.setWebContentsDebuggingEnabled(intent.isGamebaseDebugMode)
            // Loads when there is a URL or the page type is inline HTML; a URL claimed by the
            // protocol handler is not loaded at all.
            if (url != null || intent.pageTypeCode.equals("DEFAULT_HTML", ignoreCase = true)) {
                if (!shouldHandleCustomScheme(webView, url)) {
                    val pageType = intent.pageTypeCode

                    if (pageType.equals(WebViewIntent.DEFAULT_PAGE_TYPE, ignoreCase = true)) {
                        webView?.loadUrl(url!!)
                    } else if (pageType.equals("DEFAULT_HTML", ignoreCase = true)) {
                        // With a null base URL the HTML is treated as coming from about:blank, so
                        // relative links in it have no real origin to resolve against.
                        webView?.loadDataWithBaseURL(null, intent.htmlString, "text/html",
                                "utf-8", null)
                    } else {
                        webView?.loadUrl(url!!)
                    }
                }
            }
            // Focus on the WebView lets its key listener receive the back key.
            webView?.isFocusableInTouchMode = true
            webView?.requestFocus()
            webView?.setOnKeyListener(keyListener)
            // The popup root gets the same listener for when it holds focus instead.
            popupRootLayout?.setOnKeyListener(keyListener)
        }
    }

    /**
     * Steps back when the WebView has history, stopping any running load first; with no history or
     * no WebView it dismisses the popup.
     */
    private fun goBackOrDismiss(webView: WebView?) {
        if (webView != null && webView.canGoBack()) {
            Logger.d(TAG, "onBackPressed() -> canGoBack()")
            webView.stopLoading()
            webView.goBack()
        } else {
            Logger.d(TAG, "onBackPressed() -> dismiss()")
            dismiss(null, false)
        }
    }

    /**
     * True when the user can leave by back key or navigation bar: any action other than IGNORE
     * gives true, and IGNORE gives true only when the navigation bar is visible.
     */
    private fun shouldHandleBackPress(): Boolean {
        if (intent.getBackKeyAction() !== BackPressAction.IGNORE) {
            return true
        }
        return navigationBarVisible
    }

    /**
     * Supplies page titles to the title view and runs the file chooser for file inputs.
     */
    inner class WebViewChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            applyTitle(title)
        }

        /**
         * Any earlier pending callback is first resolved with null, because WebView waits for each
         * callback to be answered before it opens another chooser; then the new callback is
         * stored. Returns true once the uploader shows a chooser and so takes over the callback.
         * On ActivityNotFoundException the callback is dropped, a toast is shown, and false hands
         * control back to the WebView.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            Logger.d(TAG, "onShowFileChooser()")
            if (this@GamebasePopupWebView.filePathCallback != null) {
                this@GamebasePopupWebView.filePathCallback?.onReceiveValue(null)
                this@GamebasePopupWebView.filePathCallback = null
            }

            // filePathCallback 값을 GamebasePopupWebView 멤버 변수에 저장
            this@GamebasePopupWebView.filePathCallback = filePathCallback
            if (fileChooserParams != null) {
                val acceptTypes = fileChooserParams.acceptTypes
                Logger.d(TAG, "acceptType: ")
                for (acceptType: String? in acceptTypes) {
                    Logger.d(TAG, acceptType)
                }
                Logger.d(TAG, "Title: " + fileChooserParams.title)
                Logger.d(TAG, "Mode: " + fileChooserParams.mode)
                Logger.d(TAG, "captureEnabled: " + fileChooserParams.isCaptureEnabled)
                Logger.d(TAG, "FilenameHint: " + fileChooserParams.filenameHint)
            }

            // Intent 생성
            fileChooserParams?.createIntent()
            return try {
                // The first lambda clears the stored callback; the second shows messages through
                // WebViewUtils.
                fileUploader = FileChooserFactory.create(
                    activity, fileChooserParams,
                    { this@GamebasePopupWebView.filePathCallback = null },
                    { msg -> WebViewUtils.showMessage(activity, msg) }
                )
                fileUploader?.showFileChooser(activity, filePathCallback, fileChooserParams)
                true
            } catch (e: ActivityNotFoundException) {
                this@GamebasePopupWebView.filePathCallback = null
                e.printStackTrace()
                Logger.w(TAG, "Exception while opening file chooser activity : " + e.message)
                SimpleToast.showToast(activity.applicationContext, "Cannot Open File Chooser",
                        Toast.LENGTH_LONG)
                false
            }
        }
    }

    /**
     * Hooks supplied through the popup configuration to size the box, intercept URLs and observe
     * page and orientation events.
     */
    interface PopupWebViewListener {
        /**
         * Returns width and height in dp, or null to fall back to calcRule.
         */
        fun calculateLayoutSize(
            parentLayout: View?,
            popupLayout: View?
        ): Pair<Int, Int>?

        fun shouldOverrideUrl(
            view: WebView?,
            url: String?
        ): Boolean

        /**
         * Receives the configuration orientation value after a layout pass detects a change.
         */
        fun onOrientationChanged(
            view: WebView?,
            orientation: Int
        )

        /**
         * Called from onPageStarted after the timeout job has been cancelled.
         */
        fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        )

        /**
         * Called from onPageFinished before the popup is revealed.
         */
        fun onPageFinished(
            view: WebView?,
            url: String?
        )
    }

    companion object {
        private const val TAG = "GamebasePopupWebView"
        private const val DOMAIN = "com.pridalio.android.gamebase.webview.GamebasePopupWebView"

        /**
         * Multiplies dp by density and rounds: 360 dp at density 2.75 gives 990 px, and 3 dp at
         * 1.5 gives 4.5, which rounds to 5.
         */
        private fun convertDpToPixel(activity: Activity, dp: Int): Int {
            return (dp * activity.applicationContext.resources.displayMetrics.density).roundToInt()
        }

        // AndroidX first, then the support library.
        private fun appCompatActivityClass(): Class<*> = try {
            // A ClassNotFoundException from the second lookup propagates to the callers, whose
            // catch then falls back to the framework action bar.
            Class.forName("androidx.appcompat.app.AppCompatActivity")
        } catch (e: ClassNotFoundException) {
            Class.forName("android.support.v7.app.AppCompatActivity")
        }
    }
}
