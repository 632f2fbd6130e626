/*
 * Builds and sends the SDK's internal stability reports. Each report call chooses a category, a
 * body and a curried stability-code function. buildReportWithLevelFunc joins body and category
 * into the code, adding SUCCESS, CANCELED or FAILED when an exception decides the outcome. It then
 * merges the shared game fields, device and session fields, caller fields, exception fields and
 * version into one map and hands it to record, which filters by the launching stability settings
 * and writes through the logger. Values pass through buildFields, which drops nulls and
 * stringifies structured values under a txt-prefixed key.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.logger.LogEntry
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.settings.DefaultSettings
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError.isSuccess
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.config.PreferenceKeys
import com.pridalio.android.gamebase.error.isExternalLibraryError
import com.pridalio.android.gamebase.error.isUserCanceled
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internalreport.reportInternal
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.DataListener
import com.pridalio.android.gamebase.policy.RetryPolicy
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Game identity fields filled by registerGameInfo. Each new report copies them into fixedFields,
 * and since both maps are top-level they are shared by every instance.
 */
val gameFields = HashMap<String, String>()
/**
 * Sent first in every record's merged map, so any later source with the same key overrides these
 * entries.
 */
private val fixedFields by lazy { HashMap<String, String>() }

/**
 * Turns an exception into report fields. Anything isSuccess accepts yields an empty map, so
 * successes add no error fields. Otherwise the exception lands under txtGBException, because
 * buildFields prefixes it. A cause adds its message and a detail code: the cause's own code when
 * it is a GamebaseException, else "-1". A cancel or external-library error adds a Y flag.
 */
val getGBExceptionFields: (GamebaseException?) -> Map<String, Any> = getGBExceptionFields@{ gbException: GamebaseException? ->
    if (isSuccess(gbException)) {
        return@getGBExceptionFields HashMap<String, String>()
    }

    val gbExceptionFields = buildFields(
        "GBException" to gbException!!,
        "GBErrorCode" to gbException.code,
        "GBErrorDomain" to gbException.domain
    )

    val detailErrorObject = gbException.cause
    if (null != detailErrorObject) {
        // message.toString() gives the text "null" when the cause has no message, so the field is
        // still sent.
        gbExceptionFields.putAll(
            buildFields("GBDetailErrorMessage" to detailErrorObject.message.toString())
        )
        gbExceptionFields.putAll(
            when (detailErrorObject) {
                is GamebaseException -> {
                    buildFields("GBDetailErrorCode" to detailErrorObject.code.toString())
                }
                else -> {
                    buildFields("GBDetailErrorCode" to "-1")
                }
            }
        )
    }

    if (isUserCanceled(gbException)) {
        gbExceptionFields.putAll(buildFields("GBIsUserCanceled" to "Y"))
    }

    if (isExternalLibraryError(gbException)) {
        gbExceptionFields.putAll(buildFields("GBIsExternalLibraryError" to "Y"))
    }
    gbExceptionFields
}

/**
 * Success is tested before cancellation, so an exception both helpers accept gets SUCCESS; any
 * other error gets FAILED.
 */
val getStabilityCodeSuffixWithException: (GamebaseException) -> String = getStabilityCodeSuffix@{ gbException: GamebaseException ->
    when {
        isSuccess(gbException) -> {
            return@getStabilityCodeSuffix "SUCCESS"
        }
        isUserCanceled(gbException) -> {
            return@getStabilityCodeSuffix "CANCELED"
        }
        else -> {
            "FAILED"
        }
    }
}
/**
 * Curried so callers can fix the body first: getStandardStabilityCodeFunc("Logout")("Auth") gives
 * "LogoutAuth", with no outcome suffix.
 */
val getStandardStabilityCodeFunc: (String) -> ((String) -> String) = { code -> { category -> "$code$category" }}

/**
 * Same joining with the outcome suffix appended. For example, body "Logout", category "Auth" and a
 * failed exception give "LogoutAuthFAILED".
 */
private val getStabilityCodeFuncWithException: (GamebaseException) -> ((String) -> ((String) -> String)) = { gbException -> { code -> { category -> "$code$category${getStabilityCodeSuffixWithException(gbException)}" }}}

/**
 * Joins the same way as the standard function; purchase callers pass "Purchase" as the second
 * argument, so body "InitFailed" gives "InitFailedPurchase".
 */
val getPurchaseStabilityCodeFunc: (String) -> ((String) -> String) = {code -> {subCategory -> "$code$subCategory"}}

/**
 * Purchase form of the suffixed code; for example, body "Pay" with a canceled exception gives
 * "PayPurchaseCANCELED".
 */
private val getPurchaseStabilityCodeFuncWithException: (GamebaseException) -> ((String) -> ((String) -> String)) = { gbException -> {code -> {subCategory -> "$code$subCategory${getStabilityCodeSuffixWithException(gbException)}"}}}

/**
 * Only errors that are neither success nor user cancel are logged at ERROR. A cancel stays at
 * INFO, so record's level filter treats it like a success.
 */
private val getLogLevel: (GamebaseException) -> LogLevel = {
    when {
        isSuccess(it) -> LogLevel.INFO
        isUserCanceled(it) -> LogLevel.INFO
        else -> LogLevel.ERROR
    }
}

/**
 * Entry point for turning name/value pairs into report fields; toReportFields holds the key and
 * value rules.
 */
internal fun buildFields(vararg gbFields: Pair<String, Any?>): HashMap<String, String> = gbFields.toReportFields()

/**
 * Drops pairs whose value is null, then stringifies the rest. ValueObject, JSON, exception and
 * collection values go under the key with a "txt" prefix using toString. Maps go under the
 * prefixed key as JSON text from JsonUtil. Anything else keeps its key. So "GBCredential" with a
 * map becomes txtGBCredential, while "GBErrorCode" with 3 stays GBErrorCode with "3". With
 * repeated keys, associate keeps the last pair.
 */
private fun Array<out Pair<String, Any?>>.toReportFields(): HashMap<String, String> {
    val gbFieldMapForReport = HashMap<String, String>()
    filter {
        it.second != null
    }.associate { pair ->
        when (val value = pair.second) {
            is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> "txt${pair.first}" to value.toString()
            is Map<*, *> -> "txt${pair.first}" to JsonUtil.toJSONString(value)
            else -> pair.first to value.toString()
        }
    }.let { gbFieldMapForReport.putAll(it) }

    return gbFieldMapForReport
}

/**
 * Records the package name as GBGameID and the application label text as GBGameName into the
 * shared gameFields.
 */
private fun Context.putGameInfoFields() {
    // 패키지명을 가져옴
    applicationInfo.packageName?.also {
        gameFields["GBGameID"] = it
    }

    // getString throws when the label resource cannot be resolved; the name field is then left out
    // rather than failing report creation.
    try {
        // 게임 이름을 가져옴 (string.xml)
        resources.getString(applicationInfo.labelRes).also {
            gameFields["GBGameName"] = it
        }
    } catch (e: Exception) {
    }
}

internal fun registerGameInfo(context: Context) = context.putGameInfoFields()

/**
 * Builds a report bound to the zone type GamebaseSystemInfo holds at this moment; later changes
 * arrive through onSystemInfoChanged.
 */
internal fun createReport(context: Context) = GamebaseInternalReport(context, zoneType = GamebaseSystemInfo.getInstance().zoneType)

/**
 * Returns null when no context is passed and the core has no application context, so callers skip
 * reporting instead of failing.
 */
internal fun createReportOrNull(context: Context? = GamebaseCore.getInstance().appContext) = context?.let {
    GamebaseInternalReport(it, zoneType = GamebaseSystemInfo.getInstance().zoneType)
}

/**
 * Prefers the report the core already holds and falls back to a fresh one; if neither exists the
 * log is dropped silently.
 */
internal fun reportErrorLog(errorLog: String) {
    (GamebaseCore.getInstance().internalReport ?: createReportOrNull())?.sendErrorLog(errorLog)
}

/**
 * Purchase errors: level from getLogLevel, category "Purchase", no subcategory, and a stability
 * code with the outcome suffix.
 */
internal fun reportException(
    e: GamebaseException,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    stabilityCodeBody: String
) {
    buildReportWithLevelFunc(
        e,
        getLogLevel(e),
        getPurchaseStabilityCodeFuncWithException(e),
        internalReport,
        additionFields,
        "Purchase",
        null,
        stabilityCodeBody
    )
}

/**
 * Pass-through that lets callers pick the level and the code function themselves.
 */
internal fun buildReportFields(
    e: GamebaseException?,
    level: LogLevel,
    stabilityCodeFunc: (String) -> (String) -> String,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildReportWithLevelFunc(
    e,
    level,
    stabilityCodeFunc,
    internalReport,
    additionFields,
    category,
    subCategory1,
    stabilityCodeBody
)

/**
 * Auth-style record in which both the level and the suffixed code come from the exception.
 */
internal fun buildAuthFields(
    e: GamebaseException,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildAuthReport(
    e,
    internalReport,
    additionFields,
    category,
    subCategory1,
    stabilityCodeBody
)

/**
 * Exception-free record at a caller-chosen level, with the standard code that has no suffix.
 */
internal fun buildLevelFields(
    level: LogLevel,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildReportWithLevel(level, internalReport, additionFields, category, subCategory1, stabilityCodeBody)

/**
 * Shared by the auth, transfer and default error paths. A cancel is logged at INFO with a CANCELED
 * suffix; other non-success errors are logged at ERROR with FAILED.
 */
private fun buildAuthReport(
    e: GamebaseException,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildReportWithLevelFunc(
    e,
    getLogLevel(e),
    getStabilityCodeFuncWithException(e),
    internalReport,
    additionFields,
    category,
    subCategory1,
    stabilityCodeBody
)

private fun buildReportWithLevel(
    level: LogLevel,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildReportWithLevelFunc(
    e = null,
    level = level,
    stabilityCodeFunc = getStandardStabilityCodeFunc,
    internalReport = internalReport,
    additionFields = additionFields,
    category = category,
    subCategory1 = subCategory1,
    stabilityCodeBody = stabilityCodeBody
)

/**
 * Unlike buildAuthReport, the level is chosen by the caller, but the code still gets the
 * exception's suffix.
 */
internal fun reportWithLevel(
    e: GamebaseException,
    level: LogLevel,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
) {
    buildReportWithLevelFunc(e, level, getStabilityCodeFuncWithException(e), internalReport, additionFields, category, subCategory1, stabilityCodeBody)
}

/**
 * Every report path ends here. The code is computed as stabilityCodeFunc(body)(category). The
 * optional subcategory and project type code become fields only when not null.
 */
private fun buildReportWithLevelFunc(
    e: GamebaseException?,
    level: LogLevel,
    stabilityCodeFunc: (String) -> ((String) -> String),
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    category: String,
    subCategory1: String?,
    stabilityCodeBody: String
): Map<String, Any?> {
    val stabilityCode = stabilityCodeFunc(stabilityCodeBody)(category)
    val subCategory1Map = subCategory1?.let {
        buildFields(
            "GBSubCategory1" to it
        )
    } ?: HashMap<String, String>()
    val reportVersion = buildFields(
        "GBInternalReportVersion" to internalReport.version
    )

    val projectTypeCodeMap = internalReport.projectTypeCode?.let {
        buildFields(
            "GBProjectTypeCode" to it
        )
    } ?: HashMap<String, String>()

    // Map.plus lets later maps win on equal keys, so this order sets precedence. Caller fields can
    // replace device and session fields, while exception fields, version and project type code
    // replace anything before them. The result is record's return, empty when record filters the
    // entry out.
    return internalReport.record(
        level,
        category,
        stabilityCode,
        fixedFields
            .plus(buildStabilityFields(stabilityCode))
            .plus(additionFields)
            .plus(subCategory1Map)
            .plus(getGBExceptionFields(e))
            .plus(reportVersion)
            .plus(projectTypeCodeMap)
    )
}

/**
 * Transfer-account errors are always recorded under Auth with subcategory TransferAccount.
 */
internal fun reportTransferAccount(
    e: GamebaseException,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    stabilityCodeBody: String
) {
    buildAuthReport(
        e,
        internalReport,
        additionFields,
        "Auth",
        "TransferAccount",
        stabilityCodeBody
    )
}

/**
 * Purchase record without an exception, so the code has no suffix; for example, body
 * "InvalidReceipt" gives "InvalidReceiptPurchase".
 */
internal fun reportLevel(
    level: LogLevel,
    internalReport: GamebaseInternalReport,
    additionFields: Map<String, Any?>,
    stabilityCodeBody: String
) {
    buildReportWithLevelFunc(
        null,
        level,
        getPurchaseStabilityCodeFunc,
        internalReport,
        additionFields,
        "Purchase",
        null,
        stabilityCodeBody
    )
}

internal fun reportProviderError(
    e: GamebaseException,
    authProvider: String,
    additionalInfo: Map<String, Any?>?,
    providerKey: String,
    internalReport: GamebaseInternalReport,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildAuthProviderReport(
    e,
    authProvider,
    additionalInfo,
    providerKey,
    internalReport,
    subCategory1,
    stabilityCodeBody
)

/**
 * Recasts a provider-based error as a credential map so it can share buildAuthCredentialReport.
 */
private fun buildAuthProviderReport(
    e: GamebaseException,
    authProvider: String,
    additionalInfo: Map<String, Any?>?,
    providerKey: String,
    internalReport: GamebaseInternalReport,
    subCategory1: String?,
    stabilityCodeBody: String
) {
    val additionalInfoMapForReport = HashMap<String, Any?>()
    // provider_name goes in first so buildAuthCredentialReport can read it back as the provider
    // name; a caller entry with the same key, added next, replaces it.
    additionalInfoMapForReport.putAll(
        arrayOf("provider_name" to authProvider).toReportFields()
    )

    // Structured values keep their type for later JSON conversion. Everything else, null included,
    // becomes its toString text, so a null entry reaches the report as "null" instead of being
    // dropped.
    additionalInfo?.let { additionalInfoMap ->
        additionalInfoMapForReport.putAll(
            additionalInfoMap.mapValues { entry ->
                if (isReportableValue(entry.value)) entry.value!! else entry.value.toString()
            }
        )
    }

    buildAuthCredentialReport(e, additionalInfoMapForReport, providerKey, internalReport, subCategory1, stabilityCodeBody)
}

internal fun reportErrorFields(
    e: GamebaseException,
    credential: Map<String, Any?>?,
    providerKey: String,
    internalReport: GamebaseInternalReport,
    subCategory1: String?,
    stabilityCodeBody: String
) = buildAuthCredentialReport(
    e,
    credential,
    providerKey,
    internalReport,
    subCategory1,
    stabilityCodeBody
)

/**
 * Builds auth fields from a credential: the provider name under providerKey, the forcing-mapping
 * key and ticket as separate fields, the remaining credential as one JSON field, and a third-party
 * IdP code when present.
 */
private fun buildAuthCredentialReport(
    e: GamebaseException,
    credential: Map<String, Any?>?,
    providerKey: String,
    internalReport: GamebaseInternalReport,
    subCategory1: String?,
    stabilityCodeBody: String
) {
    // A null credential gives an empty name; a credential without provider_name gives the text
    // "null".
    val providerName = credential?.let { it["provider_name"].toString() } ?: ""

    val credentialFieldsMapForReport = HashMap<String, Any>()

    credentialFieldsMapForReport.putAll(
        arrayOf(providerKey to providerName).toReportFields()
    )

    credential?.let { map ->
        with(map.toMutableMap()) {
            // Each forcing-mapping entry is lifted into its own field and then removed so it is
            // not repeated inside GBCredential; a null value is dropped by toReportFields.
            if (containsKey("GBForcingMappingKey")) {
                credentialFieldsMapForReport.putAll(
                    arrayOf(
                        "GBForcingMappingKey" to get(
                            "GBForcingMappingKey"
                        )
                    ).toReportFields()
                )
                remove("GBForcingMappingKey")
            }

            if (containsKey("GBForcingMappingTicket")) {
                credentialFieldsMapForReport.putAll(
                    arrayOf(
                        "GBForcingMappingTicket" to get(
                            "GBForcingMappingTicket"
                        )
                    ).toReportFields()
                )
                remove("GBForcingMappingTicket")
            }

            // The remaining map lands under txtGBCredential as JSON text, with provider_name and
            // thirdIdPCode still inside it.
            credentialFieldsMapForReport.putAll(arrayOf("GBCredential" to this).toReportFields())

            get("thirdIdPCode")?.toString()?.let {
                credentialFieldsMapForReport.putAll(
                    arrayOf("GBLoginThirdIDPCode" to it).toReportFields()
                )
            }
        }
    }

    buildAuthReport(
        e,
        internalReport,
        credentialFieldsMapForReport,
        "Auth",
        subCategory1,
        stabilityCodeBody
    )
}

internal fun reportVersionMismatched(
    funcName: String,
    errorLog: String
) {
    // The function name becomes part of the label passed to reportInternal, together with a new
    // RetryPolicy.
    reportInternal("reportVersionMismatched.${funcName}", RetryPolicy()) {
        reportFuncWithPayload(funcName, errorLog)
    }
}

/**
 * Same fallback as reportErrorLog: the core's report or a fresh one, and nothing when neither
 * exists.
 */
internal fun reportFuncError(
    funcName: String?,
    errorLog: String? = null,
    gbException: GamebaseException? = null
) {
    (GamebaseCore.getInstance().internalReport ?: createReportOrNull())?.reportFunc(funcName, errorLog, gbException)
}

internal fun reportFuncWithPayload(
    funcName: String?,
    errorLog: String?,
    gbException: GamebaseException? = null,
    payload: JSONObject? = null
) = (GamebaseCore.getInstance().internalReport ?: createReportOrNull())?.reportFunc(funcName, errorLog, gbException, payload)

/**
 * Device and session fields added to every record, read fresh on each call.
 */
private fun buildStabilityFields(stabilityCode: String): Map<String, Any> {
    // A failed preference read is treated as no value; toString below then sends it as "null".
    val lastLoggedInUserID = try {
        PreferencesUtil.preferences.getString(
            PreferenceKeys.lastLoggedInUserId,
            null
        )
    } catch (e: Exception) {
        null
    }

    val lastLoggedInIDP = try {
        PreferencesUtil.preferences.getString(
            PreferenceKeys.lastLoggedInIdp,
            null
        )
    } catch (e: Exception) {
        null
    }

    val zoneType = if (GamebaseCore.getInstance().isInitialized) {
        GamebaseSystemInfo.getInstance().zoneType
    } else {
        // getString's default covers a missing key, and the elvis covers a failed read or a stored
        // null, so zoneType is never null here.
        try {
            PreferencesUtil.preferences.getString(
                PreferenceKeys.initLastUserZoneType,
                "real"
            )
        } catch (e: Exception) {
            null
        } ?: "real"
    }

    // Wrapped in a JSONArray so buildFields sends it under txtGBNetworkCapabilities as JSON text.
    val networkCapabilitiesArray = JSONArray(GamebaseSystemInfo.getInstance().networkCapabilities)

    // Values the system info leaves null are dropped by buildFields, while those passed through
    // toString arrive as "null".
    return buildFields(
        "GBStabilityCode" to stabilityCode,
        "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId,
        "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
        "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion,
        // 초기화 전에는 Zone Type을 알 수 없으므로 마지막으로 저장된 Zone Type 또는 리얼을 사용합니다.
        "GBLaunchingZone" to zoneType.uppercase(Locale.ROOT),
        "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
        "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
        "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
        "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
        "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
        "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
        "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
        "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().uppercase(Locale.ROOT),
        "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
        "GBLastLoggedInUserID" to lastLoggedInUserID.toString(),
        "GBLastLoggedInIDP" to lastLoggedInIDP.toString(),
        "GBNetworkCapabilities" to networkCapabilitiesArray
    )
}

/**
 * The types buildAuthProviderReport keeps as objects; a JSONArray or collection is not among them
 * and is passed on as its toString text.
 */
private fun isReportableValue(value: Any?) = value != null && (value is ValueObject || value is JSONObject || value is GamebaseException || value is Map<*, *>)

/**
 * One run's internal report: the stability records of the SDK's calls, written through the
 * instance logger (Logcat) to the log project that launching's stability settings name, in the
 * zone of the run. Before launching has answered there are no settings, and every record is
 * written; after, a record is written only while the settings' use flag is on and its level is at
 * least theirs. Each report* call records its call's result: a success at INFO, an error through
 * the builders above.
 */
class GamebaseInternalReport(
    context: Context,
    private val tcgbStability: LaunchingInfo.Stability? = null,
    zoneType: String,
    appTypeCode: String? = null
) : DataListener, GamebaseSystemInfo.OnSystemInfoListener {
    // Sent with every record as GBInternalReportVersion.
    val version: Any = "1"
    // Added as GBProjectTypeCode only when not null.
    val projectTypeCode: String? = appTypeCode

    // Volatile so a zone set by onSystemInfoChanged on one thread is seen by record on another.
    @Volatile
    private var zoneType = zoneType

    // Game info is registered before the copy so fixedFields gets this context's ID and name;
    // because fixedFields is shared, a later instance overwrites these keys for all.
    init {
        registerGameInfo(context)
        fixedFields.putAll(gameFields)
    }

    // Writes one record unless the stability settings reject it. Returns the fields written, or an
    // empty map when rejected; with no settings nothing is filtered.
    fun record(level: LogLevel, category: String, stabilityCode: String, fields: Map<String, Any?>): Map<String, Any?> {
        val stability = tcgbStability
        // A level whose priority is below the configured one is skipped, so WARN settings drop
        // INFO successes but keep ERROR; DEBUG is passed to toLevel as the fallback level.
        if (stability != null && (!stability.isUseFlag() || level.priority < LogLevel.toLevel(stability.getLogLevel(), LogLevel.DEBUG).priority)) {
            return emptyMap()
        }
        // The settings' app key, or the app ID when there are no settings, is joined to the
        // current zone, e.g. "myApp.real".
        val projectKey = "${stability?.getAppKey() ?: GamebaseSystemInfo.getInstance().appId}.$zoneType"
        val userFields = HashMap<String, Any>()
        // Nulls are left out of the logger's user fields, but the returned map keeps them.
        fields.forEach { (key, value) -> if (value != null) userFields[key] = value }
        // A new Logger with default settings is made for each record, keyed by the project key
        // above.
        com.cynovio.android.logger.Logger(projectKey, DefaultSettings()).log(
            LogEntry.newBuilder().setLogType(category).setLogLevel(level).setLogMessage(stabilityCode).setUserFields(userFields).build()
        )
        return fields
    }

    /**
     * The report is ready once built, so the listener gets it at once.
     */
    fun addListener(listener: (GamebaseInternalReport) -> Unit) = listener(this)

    // Keeps later project keys in the zone that system info now reports.
    override fun onSystemInfoChanged() {
        zoneType = GamebaseSystemInfo.getInstance().zoneType
    }

    // Only initialization results are handled and other data is ignored. A failure takes the
    // auth-style path with code "InitializeInitFAILED". A missing launching info drops
    // GBLaunchingStatusCode.
    override fun onDataReceived(data: Any?) {
        if (data is GamebaseCoreDataInitializeResult) {
            result(data.exception, "Init", null, "Initialize", mapOf("GBLaunchingStatusCode" to data.launchingInfo?.getStatus()?.code))
        }
    }

    fun sendErrorLog(errorLog: String) {
        // Error logs use category Common and body ErrorLog, giving code "ErrorLogCommon".
        buildLevelFields(LogLevel.ERROR, this, buildFields("GBErrorLog" to errorLog), "Common", null, "ErrorLog")
    }

    // Always logged at ERROR with the code "FuncCommon", even when gbException is null. Null
    // arguments are left out and a payload goes under txtGBPayload; JvmOverloads adds a form
    // without payload for Java.
    @JvmOverloads
    fun reportFunc(funcName: String?, errorLog: String?, gbException: GamebaseException?, payload: JSONObject? = null) {
        val fields = buildFields("GBFuncName" to funcName, "GBErrorLog" to errorLog, "GBPayload" to payload)
        buildReportFields(gbException, LogLevel.ERROR, getStandardStabilityCodeFunc, this, fields, "Common", null, "Func")
    }

    // On success the info plus GBLoginIDP is recorded at INFO under Auth with subcategory Login,
    // code "LoginAuth"; on error the provider path is used.
    fun reportLogin(providerName: String?, additionalInfo: Map<String, Any?>?, e: GamebaseException?) =
        provider(e, LOGIN_IDP, providerName, additionalInfo, "Login", "Login")

    fun reportLoginForLastLoggedInProvider(lastProvider: String?, info: Map<String, Any?>?, e: GamebaseException?) =
        provider(e, LOGIN_IDP, lastProvider, info, "Login", "LoginForLastLoggedInProvider")

    fun reportLoginWithCredential(credential: Map<String, Any?>?, e: GamebaseException?) =
        credential(e, LOGIN_IDP, credential, "Login", "LoginWithCredential")

    // The ticket is merged into the credential. On success it stays inside GBCredential; on error
    // it is lifted out into its own field.
    fun reportChangeLogin(credential: Map<String, Any?>?, ticket: ForcingMappingTicket?, e: GamebaseException?) =
        credential(e, LOGIN_IDP, credential.orEmpty() + ("GBForcingMappingTicket" to ticket), "Login", "ChangeLogin")

    // The additional info is a Map, so it is sent as JSON under txtGBAdditionalInfo.
    fun reportLogout(e: GamebaseException?, additionalInfo: Map<String, Any?>?) =
        result(e, AUTH, "Logout", "Logout", mapOf("GBAdditionalInfo" to additionalInfo))

    // Withdraw calls carry no extra fields and differ only by body; for example, a successful
    // withdraw gives "WithdrawAuth".
    fun reportWithdraw(e: GamebaseException?) = result(e, AUTH, "Withdraw", "Withdraw", emptyMap())

    fun reportRequestTemporaryWithdrawal(e: GamebaseException?) =
        result(e, AUTH, "Withdraw", "RequestTemporaryWithdrawal", emptyMap())

    fun reportCancelTemporaryWithdrawal(e: GamebaseException?) =
        result(e, AUTH, "Withdraw", "CancelTemporaryWithdrawal", emptyMap())

    // Mapping calls record the provider name under GBMappingIDP instead of GBLoginIDP.
    fun reportAddMappingWithCredential(credential: Map<String, Any?>?, e: GamebaseException?) =
        credential(e, MAPPING_IDP, credential, "AddMapping", "AddMappingWithCredential")

    fun reportAddMapping(providerName: String?, additionalInfo: Map<String, Any?>?, e: GamebaseException?) =
        provider(e, MAPPING_IDP, providerName, additionalInfo, "AddMapping", "AddMapping")

    // The forcing-mapping key travels inside the info. On error buildAuthCredentialReport
    // separates it from GBCredential, by which point a null key is already the text "null".
    fun reportAddMappingForcibly(forcingMappingKey: String?, providerName: String?, additionalInfo: Map<String, Any?>?, e: GamebaseException?) =
        provider(e, MAPPING_IDP, providerName, additionalInfo.orEmpty() + ("GBForcingMappingKey" to forcingMappingKey), "AddMapping", "AddMappingForcibly")

    fun reportAddMappingForciblyWithCredential(forcingMappingKey: String?, credential: Map<String, Any?>?, e: GamebaseException?) =
        credential(e, MAPPING_IDP, credential.orEmpty() + ("GBForcingMappingKey" to forcingMappingKey), "AddMapping", "AddMappingForciblyWithCredential")

    fun reportAddMappingForciblyWithTicket(ticket: ForcingMappingTicket?, e: GamebaseException?) =
        credential(e, MAPPING_IDP, mapOf("GBForcingMappingTicket" to ticket), "AddMapping", "AddMappingForciblyWithTicket")

    // Transfer calls share subcategory TransferAccount and the body names the call, e.g.
    // "QueryTransferAccountAuthFAILED" on error.
    fun reportQueryTransferAccount(info: TransferAccountInfo?, e: GamebaseException?) =
        transfer(e, "QueryTransferAccount", mapOf("GBTransferAccountInfo" to info))

    fun reportIssueTransferAccount(info: TransferAccountInfo?, e: GamebaseException?) =
        transfer(e, "IssueTransferAccount", mapOf("GBTransferAccountInfo" to info))

    fun reportRenewTransferAccount(configuration: TransferAccountRenewConfiguration?, info: TransferAccountInfo?, e: GamebaseException?) =
        transfer(e, "RenewTransferAccount", mapOf("GBTransferAccountRenewConfiguration" to configuration, "GBTransferAccountInfo" to info))

    // Only the user ID is taken from the token; a null token or ID drops the field.
    fun reportTransferAccountWithIdPLogin(accountId: String?, authToken: AuthToken?, e: GamebaseException?) =
        transfer(e, "TransferAccountWithIdPLogin", mapOf("GBTransferAccountID" to accountId, "GBUserID" to authToken?.getUserId()))

    // Purchase init failure, logged at ERROR without an exception; the code is
    // "InitFailedPurchase".
    fun reportInitError(appKey: String?, settings: JSONObject?, errorLog: String?) =
        reportLevel(LogLevel.ERROR, this, buildFields("GBIapAppKey" to appKey, "GBPurchaseInitSettings" to settings, "GBErrorLog" to errorLog), "InitFailed")

    /**
     * Records a receipt that failed the receipt check.
     */
    fun reportPurchase(receipt: PurchasableReceipt?) =
        reportLevel(LogLevel.WARN, this, buildFields("GBReceipt" to receipt), "InvalidReceipt")

    // The URL is added to the info map, replacing any GBUrl entry it has; the code is
    // "RenderProcessGoneWebView".
    fun reportRenderProcessGone(url: String?, info: Map<String, Any?>?) =
        buildLevelFields(LogLevel.ERROR, this, (info.orEmpty() + ("GBUrl" to url)).toFields(), "WebView", null, "RenderProcessGone")

    // Lets a map go through buildFields' null and txt rules.
    private fun Map<String, Any?>.toFields() = buildFields(*toList().toTypedArray())

    /**
     * A success is recorded at INFO; an error goes to onError, by default the auth-style record.
     */
    private fun result(
        e: GamebaseException?, category: String, subCategory1: String?, body: String, fields: Map<String, Any?>,
        onError: (GamebaseException) -> Unit = { buildAuthFields(it, this, fields.toFields(), category, subCategory1, body) }
    ) {
        // The default onError captures fields, category and subcategory, so helpers with their own
        // error format only replace that lambda.
        if (e == null) {
            buildLevelFields(LogLevel.INFO, this, fields.toFields(), category, subCategory1, body)
        } else {
            onError(e)
        }
    }

    // Success records the info with the provider name under providerKey; errors take the provider
    // path, where a null provider name becomes the text "null".
    private fun provider(e: GamebaseException?, providerKey: String, providerName: String?, info: Map<String, Any?>?, subCategory1: String, body: String) =
        result(e, AUTH, subCategory1, body, info.orEmpty() + (providerKey to providerName)) {
            reportProviderError(it, providerName.toString(), info, providerKey, this, subCategory1, body)
        }

    // On success the credential is sent whole as JSON under txtGBCredential next to its provider
    // name; on error buildAuthCredentialReport splits out the forcing-mapping entries.
    private fun credential(e: GamebaseException?, providerKey: String, credential: Map<String, Any?>?, subCategory1: String, body: String) =
        result(e, AUTH, subCategory1, body, mapOf(providerKey to credential?.get("provider_name"), "GBCredential" to credential)) {
            reportErrorFields(it, credential, providerKey, this, subCategory1, body)
        }

    // Success and error record the same fields; the error path goes through reportTransferAccount
    // with the suffixed code.
    private fun transfer(e: GamebaseException?, body: String, fields: Map<String, Any?>) =
        result(e, AUTH, "TransferAccount", body, fields) { reportTransferAccount(it, this, fields.toFields(), body) }

    // Category and field keys shared by the auth calls above.
    private companion object {
        const val AUTH = "Auth"
        const val LOGIN_IDP = "GBLoginIDP"
        const val MAPPING_IDP = "GBMappingIDP"
    }
}
