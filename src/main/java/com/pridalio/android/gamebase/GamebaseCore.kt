/*
 * Boots and wires the SDK's singleton core. activateApp() captures the application context once,
 * and initialize() then checks its arguments, connects the web socket, rebuilds the per-run
 * modules and starts launching once the language module is ready. Control then runs through a
 * chain of callbacks: setupLaunching() starts the socket, onDataInitialized() launches, and
 * onLaunchingComplete() calls initializeModules() before isInitialized turns true. Every result
 * from that chain passes through one wrapper, which answers the caller first and then notifies the
 * registered DataListeners. The module fields are shared mutable state: each initialize() releases
 * and replaces them, and initializeModules() links them to each other and to the internal report.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.cynovio.android.CynoVioSdk
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.core.ActivityLifecycleTracker
import com.pridalio.android.gamebase.config.ApiHandler
import com.pridalio.android.gamebase.config.PreferenceKeys
import com.pridalio.android.gamebase.config.ServerDataHandler
import com.pridalio.android.gamebase.config.TaskExecutor
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.listener.AuthTokenListener
import com.pridalio.android.gamebase.observer.DataListener
import com.pridalio.android.gamebase.socket.WebSocketTransport
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush
import com.pridalio.android.gamebase.util.CoroutineLauncher
import com.pridalio.android.gamebase.util.StringUtils
import com.pridalio.android.gamebase.core.ErrorChecker
import com.pridalio.android.gamebase.core.Validate
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

object GamebaseCore {
    private val TAG = "GamebaseCore"

    /**
     * Turns true only in onLaunchingComplete(), after every module has initialized. initialize()
     * sets it back to false once the context check has passed, so it reads false for the whole of
     * a re-initialization, and a run that fails after that point leaves it false.
     */
    var isInitialized: Boolean = false
        private set

    val listenerHub = ListenerHub()
    val language = GamebaseLanguage()
    val activityResultHandler = ActivityResultHandler()
    private val launchListener: LaunchListener = LaunchListener()
    private val taskExecutor = TaskExecutor

    /**
     * Receives each initialize() result. releaseModules() empties the set, and initializeModules()
     * adds the internal report again. Adding the same listener twice keeps one entry, and
     * iteration walks a snapshot, so listeners added during a notification are not visited in that
     * pass.
     */
    private val listeners: CopyOnWriteArraySet<DataListener?> = CopyOnWriteArraySet<DataListener?>()

    var appContext: Context? = null
        private set

    /**
     * Held weakly so the cached activity can still be collected, after which the getter yields
     * null.
     */
    private var activityRef: WeakReference<Activity>? = null
    var activity: Activity?
        get() = activityRef?.get()
        /**
         * Exposed to Java as cacheActivity and routed through setActivity().
         */
        @JvmName("cacheActivity") set(value) = setActivity(value)

    /**
     * Both read through launchingManager, so they are null until initialize() has got past the
     * socket connect and created one.
     */
    val launchingStatus: LaunchingStatus?
        get() = launchingManager?.getLaunchingStatus()
    val launchingInfo: LaunchingInfo?
        get() = launchingManager?.launchingInfo

    /**
     * These are replaced during initialize() or initializeModules(). releaseModules() calls
     * release() on the old instances and leaves the references in place until they are replaced.
     */
    var internalReport: GamebaseInternalReport? = null
        private set
    var toastIap: GamebaseToastIap? = null
        private set
    var authManager: GamebaseAuthImpl? = null
        private set
    var gamebaseApi: ApiHandler? = null
        private set
    var contact: GamebaseContact? = null
        private set
    var community: GamebaseCommunity? = null
        private set
    var serverDataHandler: ServerDataHandler? = null
        private set
    var terms: GamebaseTerms? = null
        private set
    var toastPush: GamebaseToastPush? = null
        private set
    private var webSocket: GamebaseWebSocket? = null
    private var heartbeat: GamebaseHeartbeat? = null
    private var launchingManager: LaunchingManager? = null

    /**
     * Registered once for the object's lifetime. releaseModules() never touches listenerHub, so
     * this launch listener carries over into every re-initialization.
     */
    init {
        listenerHub.add(launchListener)
    }

    @JvmStatic
    fun getInstance(): GamebaseCore = this

    /**
     * Runs in initialize() only after the socket connect succeeded and before the fields get new
     * instances. It releases the previous run's modules and clears the DataListener set, the
     * system-info listeners and the lifecycle reporter, so the new run registers its own.
     */
    private fun releaseModules() {
        launchingManager?.release()
        authManager?.release()
        toastIap?.release()
        clearListeners()
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener()
        LifecycleEventReporter.getInstance().clear()
        heartbeat?.release()
        toastPush?.release()
        gamebaseApi?.release()
        terms?.release()
    }

    private fun clearListeners() {
        listeners.clear()
    }

    private fun initializeInternal() {
        CoroutineLauncher.initialize()
    }

    /**
     * On the first initialize() both calls do nothing, because launchingManager and heartbeat are
     * still null. On later calls they reset the launching and stop the heartbeat left by the
     * previous run.
     */
    private fun resetLaunchingState() {
        launchingManager?.reset()
        HeartbeatHelper.stopHeartbeat()
    }

    fun setActivity(activity: Activity?) {
        // A null argument keeps the last cached activity instead of clearing it.
        if (activity == null) {
            return
        }
        activityRef = WeakReference<Activity>(activity)
    }

    fun activateApp(newContext: Context) {
        Logger.d(TAG, "Gamebase.activeApp()")

        Validate.checkNotNull(newContext, "newContext")

        // Only the application context is kept, so appContext never holds an activity.
        val applicationContext = newContext.getApplicationContext()

        // Only the first call runs the setup. Later calls log and return here.
        if (appContext != null) {
            Logger.v(TAG, "activeApp() is already called before.")
            return
        }

        Validate.checkInternetPermission(applicationContext, false)

        GamebaseSystemInfo.getInstance()
            .initialize(applicationContext, language)

        PreferencesUtil.initialize(applicationContext)
        // The cast throws ClassCastException if the application context is not an Application.
        ActivityLifecycleTracker.startTracking(applicationContext as Application)
        AppContextHolder.getInstance().initialize(applicationContext)
        activityResultHandler.initialize(applicationContext)
        language.initialize(applicationContext)

        // Assigned last, so if any setup step throws, appContext stays null and a later call runs
        // the whole setup again.
        appContext = applicationContext
    }


    fun initialize(
        activity: Activity?,
        configuration: GamebaseConfiguration?,
        userCallback: GamebaseDataCallback<LaunchingInfo>?
    ) {
        // Errors for a null activity or configuration go straight to userCallback, bypassing
        // callbackWrapper, so DataListeners never hear about them. A null userCallback is allowed;
        // later results then reach only the listeners.
        if (activity == null) {
            if (userCallback != null) {
                userCallback.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 3,
                        NullPointerException("Argument 'activity' cannot be null")))
            }
            return
        }

        if (configuration == null) {
            if (userCallback != null) {
                userCallback.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 3,
                        NullPointerException("Argument 'configuration' cannot be null")))
            }
            return
        }

        // Cached before any later step can fail, so even a failed run leaves this activity cached.
        setActivity(activity)

        resetLaunchingState()

        initializeInternal()

        // From here on every result, success or failure, goes through this wrapper, which calls
        // onInitializeComplete() to answer userCallback and then the DataListeners.
        val callbackWrapper =
            GamebaseDataCallback<LaunchingInfo> { launchingInfo, gamebaseException ->
                onInitializeComplete(
                    userCallback, this, activity, configuration, launchingInfo,
                    gamebaseException
                )
            }

        // Reports error code 32 when activateApp() never ran. This check comes after
        // resetLaunchingState(), so a previous run's heartbeat is already stopped by then.
        val context = appContext
        if (context == null) {
            val errorMessage = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize()."
            Logger.e(TAG, errorMessage)
            callbackWrapper.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(TAG, 32, errorMessage, IllegalStateException(errorMessage))
            )
            return
        }

        // Saved before the socket connect, so the zone type is stored even if the connect then
        // fails.
        PreferencesUtil.putString(PreferenceKeys.initLastUserZoneType, configuration.getZoneType())

        if (isInitialized) {
            Logger.w(TAG, "It has already been initialized.")
            isInitialized = false
        }

        Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion())
        Logger.d(TAG, "NHN Cloud SDK Version: " + CynoVioSdk.getSdkVersion())
        GamebaseSystemInfo.getInstance()
            .setConfiguration(configuration)

        ActivityLifecycleTracker.setListener(LifecycleEventReporter.getInstance().getLifecycleCallback())

        val urlFromGamebaseSystemInfo = GamebaseSystemInfo.getInstance().getServerUrlList()
        // A configured server URL replaces the system-info list entirely.
        val urlList = buildServerUrlList(configuration, urlFromGamebaseSystemInfo)

        val socketError = GamebaseWebSocket.getInstance()
            .connect(context, urlList)
        // On a connect error the method returns before releaseModules(), so the previous run's
        // module instances stay in place.
        if (socketError != null) {
            callbackWrapper.onCallback(null, socketError)
            return
        }

        releaseModules()

        // Re-create cleared instances
        launchingManager = LaunchingManager.create()

        // Captured as locals so the lambdas below keep this run's instances even if a later
        // initialize() replaces the fields.
        val launchingNotNull = launchingManager!!
        webSocket = GamebaseWebSocket.getInstance()
        val webSocketNotNull = GamebaseWebSocket.getInstance()

        authManager = GamebaseAuthImpl.getInstance()
        gamebaseApi = ApiHandler(webSocketNotNull)
        heartbeat = GamebaseHeartbeat(webSocketNotNull, taskExecutor)
        serverDataHandler = ServerDataHandler(webSocketNotNull)

        contact = GamebaseContact(webSocketNotNull)
        community = GamebaseCommunity(webSocketNotNull)

        // Restore cached terms
        val termsSequence =
            PreferencesUtil.getInt(PreferenceKeys.termsSequence, -1)
        val termsVersion =
            PreferencesUtil.getString(PreferenceKeys.termsVersion, null)
        val termsUpdatePayload =
            PreferencesUtil.getString(PreferenceKeys.termsUpdatePayload, null)
        terms = GamebaseTerms(
            webSocketNotNull, termsSequence, termsVersion, termsUpdatePayload
        )

        val startLaunching = Runnable {
            setupLaunching(
                configuration,
                launchingNotNull,
                webSocketNotNull,
                context,
                callbackWrapper,
                activity,
                this
            )
        }
        // Launching starts only when the language module signals it is ready. initialize() itself
        // returns before that, and the caller hears back only through callbackWrapper.
        language.waitForInitialization(startLaunching::run)
    }

    private fun onInitializeComplete(
        callback: GamebaseDataCallback<LaunchingInfo>?,
        core: GamebaseCore,
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        e: GamebaseException?
    ) {
        // The caller is answered first, so DataListeners run after the user's callback for the
        // same result.
        if (callback != null) {
            callback.onCallback(launchingInfo, e)
        }

        var context = appContext
        // Falls back to the activity's application context on the error-32 path, where
        // activateApp() never ran.
        if (context == null) {
            context = activity.getApplicationContext()
        }

        onGamebaseInitialize(context, configuration, launchingInfo, e)
    }

    private fun setupLaunching(
        configuration: GamebaseConfiguration,
        launching: LaunchingManager,
        webSocketNotNull: GamebaseWebSocket,
        context: Context,
        callbackWrapper: GamebaseDataCallback<LaunchingInfo>,
        activity: Activity,
        core: GamebaseCore
    ) {
        val displayLanguageCode = configuration.getDisplayLanguageCode()
        language.setDisplayLanguageCode(displayLanguageCode)

        val uiPopupConfig = configuration.getUIPopupConfiguration()
        // Both the general popup switch and the launching-status switch must be on. For example,
        // enablePopup true with enableLaunchingStatusPopup false gives false.
        val showLaunchingPopup =
            uiPopupConfig.enablePopup && uiPopupConfig.enableLaunchingStatusPopup
        launching.setLaunchingStatusPopupEnabled(showLaunchingPopup)
        // All collaborators are handed over before webSocketNotNull.start(), because launching
        // runs from the start callback.
        launching.setWebSocket(webSocketNotNull)
        launching.setListenerHub(listenerHub)
        launching.setLaunchListener(launchListener)
        launching.setLanguage(language)
        launching.setAuth(authManager)
        launching.setContact(contact)
        launching.setCommunity(community)
        launching.setTerms(terms)
        launching.setActivityResultHandler(activityResultHandler)

        val report = createReport(context)
        webSocketNotNull.setReport(report)
        // Launching continues only when the socket's data initialization calls back.
        webSocketNotNull.start(DataInitializedCallback { socket, exception ->
            onDataInitialized(
                callbackWrapper,
                launching,
                activity,
                configuration,
                core,
                socket,
                exception
            )
        })
    }

    private fun onDataInitialized(
        callback: GamebaseDataCallback<LaunchingInfo>,
        launchingManager: LaunchingManager,
        activity: Activity,
        configuration: GamebaseConfiguration,
        core: GamebaseCore,
        socket: WebSocketTransport?,
        e: GamebaseException?
    ) {
        // A data-initialization error ends the run here without launchingInfo. The socket argument
        // is not used.
        if (e != null) {
            callback.onCallback(null, e)
            return
        }

        // launch() gets the activity captured when initialize() was called, not whatever activity
        // is cached now.
        launchingManager.launch(
            activity,
            LaunchingCallback { launchingInfo, gamebaseException ->
                onLaunchingComplete(
                    callback,
                    activity,
                    configuration,
                    launchingManager,
                    core,
                    launchingInfo,
                    gamebaseException
                )
            })
    }

    private fun onLaunchingComplete(
        callback: GamebaseDataCallback<LaunchingInfo>,
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingManager: LaunchingManager,
        core: GamebaseCore,
        launchingInfo: LaunchingInfo?,
        e: GamebaseException?
    ) {
        // A null launchingInfo without an error is passed on as (null, null), and isInitialized
        // stays false.
        if (e != null || launchingInfo == null) {
            callback.onCallback(launchingInfo, e)
            return
        }

        // Only a launch that produced info reaches module setup. Any module error is reported
        // without launchingInfo.
        val error = initializeModules(activity, configuration, launchingManager, launchingInfo)
        if (ErrorChecker.isError(error)) {
            callback.onCallback(null, error)
            return
        }

        // Set before the callback, so code that runs from the callback already sees the SDK as
        // initialized.
        isInitialized = true

        callback.onCallback(launchingInfo, null)
    }

    fun buildServerUrlList(
        configuration: GamebaseConfiguration,
        urlFromGamebaseSystemInfo: List<String>
    ): List<String> {
        // Example: a configured URL yields a one-element list even when system info lists several.
        // An empty configured URL returns the system-info list itself, not a copy.
        val urlList: MutableList<String> = ArrayList<String>()
        val urlFromConfiguration = configuration.getServerUrl()
        if (!StringUtils.isEmpty(urlFromConfiguration)) {
            urlList.add(urlFromConfiguration)
            return urlList
        }

        return urlFromGamebaseSystemInfo
    }

    private fun initializeModules(
        activity: Activity,
        configuration: GamebaseConfiguration,
        launchingNotNull: LaunchingManager,
        launchingInfo: LaunchingInfo
    ): GamebaseException? {
        Logger.d(TAG, "initializeModules()")

        // Created before any step can fail, so internalReport is set even when this method returns
        // an error.
        internalReport = GamebaseInternalReport(
            activity.getApplicationContext(),
            launchingInfo.getTcgbStability(),
            configuration.getZoneType(),
            launchingInfo.getAppTypeCode()
        )

        // The steps run in a fixed order, and the first error returns at once. Everything after it
        // in this run is neither created nor wired: an auth failure stops before toastIap is
        // built, and a toastIap failure stops before push.
        var error: GamebaseException? = null
        val auth = authManager
        if (auth != null) {
            val uiPopupConfig = configuration.getUIPopupConfiguration()
            // Same rule as the launching popup: both switches must be on.
            val showBanPopup =
                uiPopupConfig.enablePopup && uiPopupConfig.enableBanPopup
            error = auth.initialize(
                activity.getApplicationContext(),
                launchingInfo,
                launchingNotNull.isTestDevice(),
                showBanPopup
            )
        }

        if (ErrorChecker.isError(error)) {
            return error
        }

        if (gamebaseApi != null) {
            gamebaseApi!!.setConfiguration(configuration)
        }

        // "iap" and "push" select the launching app keys handed to the store and push modules.
        val iapLaunchingInfo = launchingNotNull.getAppKey("iap")

        val itemIdMap = launchingInfo.getIapIdMap()
        val storeCode = configuration.getStoreCode()
        val zoneType = configuration.getZoneType()
        val statusZoneType = launchingNotNull.isTestDevice()
        val iapConfig = GamebaseToastIapConfiguration(
            activity,
            iapLaunchingInfo,
            itemIdMap,
            storeCode,
            zoneType,
            statusZoneType
        )
        // Uses the webSocket field, which initialize() set earlier in this run.
        toastIap = GamebaseToastIap(activity, webSocket, iapConfig)
        error = toastIap!!.initialize()
        if (ErrorChecker.isError(error)) {
            return error
        }

        val pushLaunchingInfo = launchingNotNull.getAppKey("push")
        val pushConfig = GamebaseToastPushInitSettings(
            pushLaunchingInfo,
            configuration.getPushType(),
            configuration.getZoneType()
        )
        // Locale.ROOT keeps the upper-casing independent of the device locale. also() stores the
        // instance in toastPush before initialize(), so the field is set even when push
        // initialization reports an error.
        error = GamebaseToastPush(
            configuration.getPushType().uppercase(Locale.ROOT),
            pushConfig
        ).also { toastPush = it }.initialize(activity)
        if (ErrorChecker.isError(error)) {
            return error
        }

        // Auth receives its collaborators only after iap and push have succeeded. The token
        // listener applies user settings whenever auth invokes it.
        val authManagerToSetUp = authManager
        if (authManagerToSetUp != null) {
            authManagerToSetUp.setLaunchingManager(launchingNotNull)
            authManagerToSetUp.setApiHandler(gamebaseApi)
            authManagerToSetUp.setHeartbeat(heartbeat)
            authManagerToSetUp.setTerms(terms)

            val setupListener: AuthTokenListener =
                AuthTokenListener { authToken, workspaceType, adultVerificationStatus ->
                    applyUserSettings(
                        launchingInfo,
                        authToken,
                        workspaceType,
                        adultVerificationStatus
                    )
                }
            authManagerToSetUp.setAuthTokenListener(setupListener)
        }

        // releaseModules() on the next run removes this registration along with all other
        // system-info listeners.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(toastIap)

        if (gamebaseApi != null) {
            toastIap!!.setApiHandler(gamebaseApi)
        }

        // Resolves to the private DataListener overload, not the public launch-listener one, so
        // the report receives this run's result in onGamebaseInitialize().
        addListener(internalReport)

        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport)
        LifecycleEventReporter.getInstance().setInternalReport(internalReport)

        // A local copy lets the single null check cover every setInternalReport() call below.
        val report = internalReport
        if (report != null) {
            authManager?.setInternalReport(report)
            heartbeat?.setInternalReport(report)
            toastIap!!.setInternalReport(report)
            toastPush?.setInternalReport(report)
            gamebaseApi?.setInternalReport(report)
            terms?.setInternalReport(report)
            launchingNotNull.setInternalReport(report)
            webSocket?.setInternalReport(report)
        }

        return null
    }

    private fun applyUserSettings(
        launchingInfo: LaunchingInfo,
        authToken: AuthToken,
        workspaceType: String?,
        adultVerificationStatus: String?
    ) {
        // The user id is set for every token that is delivered.
        CynoVioSdk.setUserId(authToken.getUserId())

        val policyList: MutableList<String> = ArrayList<String>()
        val optionalPolicy = launchingInfo.getTcgbInnerCommonIndicator()
        // Optional policies are forwarded only when the indicator exists and its use flag is on.
        // With the flag off, the collected list is dropped.
        if (optionalPolicy != null) {
            policyList.addAll(optionalPolicy.getOptionalPolicies())
            if (optionalPolicy.isUseFlag()) {
                CynoVioSdk.setOptionalPolicies(policyList)
            }
        }
    }

    fun requestLaunchingStatus(callback: GamebaseDataCallback<LaunchingStatus?>?) {
        // Before any initialize(), a new manager is created just for this request and is not
        // stored, so launchingStatus stays null afterwards.
        var launchingNotNull = launchingManager
        if (launchingNotNull == null) {
            launchingNotNull = LaunchingManager.create()
        }

        launchingNotNull.requestStatus(callback)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Auth and launching see the result before activityResultHandler does, and each is skipped
        // while still null.
        if (authManager != null) {
            authManager!!.onActivityResult(requestCode, resultCode, data)
        }
        if (launchingManager != null) {
            launchingManager!!.onActivityResult(requestCode, resultCode, data)
        }

        activityResultHandler.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The listener gets the launching status (or the launching error) once: at once when this
     * run's launching has finished, otherwise when it finishes.
     */
    fun addListener(listener: (LaunchingStatus?, GamebaseException?) -> Unit) {
        launchListener.add(listener)
    }

    /*
     * DataListener 관련 함수 (시작)
     */
    private fun addListener(listener: DataListener?) {
        listeners.add(listener)
    }

    /**
     * Null entries are skipped. T is not checked here, so every listener gets every data object.
     */
    private fun <T> notifyListeners(data: T) {
        for (listener in listeners) {
            if (listener != null) {
                listener.onDataReceived(data)
            }
        }
    }
    /*
     * DataListener 관련 함수 (끝)
     */
    private fun onGamebaseInitialize(
        context: Context,
        configuration: GamebaseConfiguration,
        launchingInfo: LaunchingInfo?,
        gbException: GamebaseException?
    ) {
        // On the success path the internal report is already among the listeners, so it receives
        // this result through notifyListeners().
        val data = GamebaseCoreDataInitializeResult(configuration, launchingInfo, gbException)
        notifyListeners(data)

        // Without a report from initializeModules(), hand the result to a report created later
        if (internalReport == null) {
            val report = createReport(context)
            report.addListener { createdReport -> createdReport.onDataReceived(data) }
        }
    }

    /**
     * Example: 200 and 299 count as success, while 199 and 300 do not.
     */
    @JvmStatic
    fun isSuccessStatus(launchingStatusCode: Int): Boolean {
        return 200 <= launchingStatusCode && launchingStatusCode < 300
    }

    /**
     * @property notInitializedErrorMessage 게임베이스 초기화를 하지 않았을 때의 에러 메시지.
     */
    @Target(
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER
    )
    /**
     * RUNTIME retention keeps this marker readable through reflection. The default message applies
     * when no message is given.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class RequiresInitialized(
        val notInitializedErrorMessage: String = "Gamebase is not initialized. Please initialize Gamebase first."
    )

    /**
     * @property notLoggedInErrorMessage 게임베이스 로그인을 하지 않았을 때의 에러 메시지.
     */
    @Target(
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER
    )
    /**
     * Same shape as RequiresInitialized, with a default login message.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class RequiresLogin(
        val notLoggedInErrorMessage: String = "You did not logged in Gamebase. Please login to Gamebase first."
    )

    /**
     * @property needActivityCacheErrorMessage 캐시된 액티비티가 null인 경우 발생하는 에러 메시지.
     */
    @Target(
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER
    )
    /**
     * Same shape again, with a default message for a missing cached activity.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class RequiresActivityCache(
        val needActivityCacheErrorMessage: String = "You need to cache activity if it is not null."
    )

    /**
     * Static entry points to the current run's heartbeat. Both calls do nothing until initialize()
     * has created one, and after a re-initialization they act on the new instance.
     */
    object HeartbeatHelper {
        @JvmStatic
        fun startHeartbeat() {
            heartbeat?.start()
        }

        @JvmStatic
        fun stopHeartbeat() {
            heartbeat?.stop()
        }
    }
}
