/*
 * Gathers the string key names the SDK uses as compile-time constants in a named companion object,
 * so other code refers to each key by one symbol instead of repeating literals. Only the string
 * value is ever used.
 */
package com.pridalio.android.gamebase.config

/**
 * Key names used by the SDK.
 */
internal class PreferenceKeys {
    /**
     * Renaming a constant leaves its key string unchanged. Editing a string value changes the key
     * that code looks up, so anything stored under the old string is no longer found through that
     * constant.
     */
    companion object PreferenceKeysCompanion {
        const val deviceKey = "device_key"
        const val guestUuid = "guest_uuid"
        const val gamebaseToken = "auth_gamebase_token"
        const val lastLoggedInProvider = "auth_last_logged_in_provider"
        const val lastLoggedInThirdIdpCode = "auth_last_logged_in_third_idp_code"
        const val launchingLastCheckedNoticeTime = "launching_last_checked_notice_time"
        const val gamebaseSubCode = "gamebase_sub_code"
        const val authExtraParamsKey = "authExtraParams"
        const val imageNoticeDisableIdList = "gamebase.imagenotice.disable.id.list"
        const val imageNoticeNextShowTimeIdList = "gamebase.imagenotice.next.show.time.id.list"
        const val termsVersion = "terms_version"
        const val termsSequence = "terms_sequence"
        const val termsUpdatePayload = "terms_update_payload"

        const val initFailedMaybeTerminatedService = "init_failed_maybe_terminated_service"
        const val initLastUserZoneType = "init_last_user_zone_type"
        const val internalReportConfiguration = "internal_report_configuration"

        const val lastLoggedInUserId = "auth_last_logged_in_user_id"
        const val lastLoggedInIdp = "auth_last_logged_in_idp"
        const val purchaseInitSettings = "purchase_init_settings"
        const val purchaseInitErrorLog = "purchase_init_error_log"
    }
}
