/*
 * Builds gateway WebSocket requests for authentication: subclasses pass an API id to the
 * constructor and then fill payloads from the companion helpers. buildIdPInfo is the main path. It
 * calls resolveClientId, which in turn calls resolveClientIdBySubCode, and then it copies only the
 * non-empty credential fields into a fresh map. getDeviceInfo copies values from the
 * GamebaseSystemInfo singleton into another fresh map. The helpers keep no state between calls, so
 * each request gets its own maps.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.core.Validate
import com.pridalio.android.gamebase.util.StringUtils
import com.pridalio.android.gamebase.util.findValue
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Open base whose constructor is internal: subclasses choose the apiId, and the target "gateway"
 * and the other arguments go to WebSocketRequest unchanged.
 */
internal open class GatewayRequest internal constructor(
        apiId: String,
        accessToken: String?,
        serverApiVersion: String,
        appId: String
) : WebSocketRequest("gateway", apiId, serverApiVersion, appId, accessToken, 10) {
    companion object {
        @JvmStatic
        fun getDeviceInfo(): Map<String, Any?> {
            val deviceInfo = HashMap<String, Any?>()
            deviceInfo["clientVersion"] = GamebaseSystemInfo.getInstance().getAppVersion()
            deviceInfo["deviceCountryCode"] = GamebaseSystemInfo.getInstance().getCountryCodeOfDevice()
            deviceInfo["deviceKey"] = GamebaseSystemInfo.getInstance().getDeviceKey()
            deviceInfo["deviceModel"] = GamebaseSystemInfo.getInstance().getDeviceModel()
            deviceInfo["osCode"] = GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer()
            deviceInfo["osVersion"] = GamebaseSystemInfo.getInstance().getOsVersion()
            deviceInfo["deviceLanguage"] = GamebaseSystemInfo.getInstance().getDeviceLanguageCode()
            deviceInfo["displayLanguage"] = GamebaseSystemInfo.getInstance().getDisplayLanguageCode()
            deviceInfo["network"] = GamebaseSystemInfo.getInstance().getNetworkName()
            deviceInfo["sdkVersion"] = GamebaseSystemInfo.getInstance().getSDKVersion()
            deviceInfo["storeCode"] = GamebaseSystemInfo.getInstance().getStoreCode()
            deviceInfo["telecom"] = GamebaseSystemInfo.getInstance().getNetworkOperatorName()
            deviceInfo["usimCountryCode"] = GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM()
            deviceInfo["uuid"] = GamebaseSystemInfo.getInstance().getGuestUUID()

            return deviceInfo
        }

        /**
         * buildAuthParams
         *
         * @param providerName
         * @param accessToken
         * @param subCode
         * @param authExtraParams
         */
        fun buildAuthParams(providerName: String, accessToken: String,
                            subCode: String?,
                            authExtraParams: Map<String, Any?>?): Map<String, Any?>{

            Validate.checkNotBlank(providerName, "providerName")
            Validate.checkNotBlank(accessToken, "accessToken")

            val authParams = HashMap<String, Any?>()
            authParams["idPCode"] = providerName
            authParams["accessToken"] = accessToken

            // subCode is added only when non-empty, but extraParams is added whenever it is
            // non-null, even if empty. For example, subCode null with extraParams = emptyMap()
            // yields three keys: idPCode, accessToken and extraParams.
            if (StringUtils.isEmpty(subCode) == false) {
                authParams["subCode"] = subCode
            }

            if (authExtraParams != null) {
                authParams["extraParams"] = authExtraParams
            }

            return authParams
        }
        /**
         * 채널링 서비스가 지정된 경우 sub_code로 지정된 클라이언트 ID를 해석합니다.
         *
         * @param providerConfiguration IdP 설정 정보
         * @param providerCredential IdP Credential 정보
         * @return sub_code로 지정된 클라이언트ID (null 가능)
         */
        fun resolveClientIdBySubCode(providerConfiguration: AuthProviderConfiguration, providerCredential: ProviderCredentials): String? {
            val credentialParams = providerCredential.getParams()
            // The sub-code here comes from the raw credential params under "sub_code", not from
            // providerCredential.subCode, which is what buildIdPInfo sends.
            val subCodeValue = credentialParams["sub_code"]

            if (subCodeValue == null) {
                return null
            }

            // Only the "line" provider maps sub-codes to client ids. The lookup uses the string
            // form, so a sub_code of 2 is looked up as "2" among the channels/region ids. Any
            // other provider, or an empty lookup result, returns null, and resolveClientId then
            // falls through to the configuration.
            if ("line" == providerCredential.providerName) {
                val clientIdsByRegion = providerConfiguration
                        .getIdpClientIds("channels", "region")
                val idpClientId = clientIdsByRegion.findValue(subCodeValue.toString())

                if (StringUtils.isEmpty(idpClientId) == false) {
                    return idpClientId
                }
            }

            return null
        }

        /**
         * credential, sub_code, 설정 순으로 전송할 클라이언트 ID를 해석합니다.
         *
         * @param providerConfiguration IdP 설정 정보
         * @param providerCredential IdP Credential 정보
         * @return 전달할 최종 클라이언트ID
         */
        fun resolveClientId(providerConfiguration: AuthProviderConfiguration, providerCredential: ProviderCredentials): String? {
            var finalClientId = providerCredential.clientId
            // Resolved up front, even when the credential already has a client id, so the log
            // lines below can show every candidate.
            val clientIdBySubCode = resolveClientIdBySubCode(providerConfiguration, providerCredential)

            // Precedence is the credential clientId, then the sub-code client id, then the
            // configuration clientId. For example, a credential value "" with a sub-code result
            // "abc" yields "abc", while a credential value "x" wins over both. The configuration
            // value is taken unchecked, so the result can still be null.
            if (finalClientId == null || finalClientId.length == 0) {
                // resolve client id by sub-code
                if (clientIdBySubCode == null || clientIdBySubCode.length == 0) {
                    // Last choice - from configuration
                    finalClientId = providerConfiguration.clientId
                }
                else {
                    finalClientId = clientIdBySubCode
                }
            }

            Logger.d("AuthRequest", "1) clientId in credential extra params : ${providerCredential.clientId}")
            Logger.d("AuthRequest", "2) configuration clientId By SubCode:  $clientIdBySubCode")
            Logger.d("AuthRequest", "3) configuration default clientId :  ${providerConfiguration.clientId}")
            Logger.d("AuthRequest", "--> clientId to send : $finalClientId")

            return finalClientId
        }

        /**
         * build idPInfo parameters
         *
         * @param providerConfiguration
         * @param providerCredential
         */
        @JvmStatic
        fun buildIdPInfo(providerConfiguration: AuthProviderConfiguration, providerCredential: ProviderCredentials): Map<String, Any?> {
            val providerName = providerConfiguration.providerName
            val clientSecret = providerConfiguration.clientSecret
            // The client id is resolved before validation, so the check below covers whichever
            // source won in resolveClientId.
            val clientId = resolveClientId(providerConfiguration, providerCredential)
            val accessToken = providerCredential.accessToken
            val accessTokenSecret = providerCredential.accessTokenSecret
            val authorizationCode = providerCredential.authorizationCode
            val authorizationProtocol = providerCredential.authorizationProtocol
            val codeVerifier = providerCredential.codeVerifier
            val subCode = providerCredential.subCode
            val session = providerCredential.memberOneTimeSession
            val extraParams = providerCredential.extraParams

            // providerName comes from the configuration and is required. clientSecret also comes
            // from the configuration but is optional.
            Validate.checkNotBlank(providerName, "providerName")
            Validate.checkNotBlank(clientId, "clientId")

            val idPInfo = HashMap<String, Any?>()
            idPInfo["idPCode"] = providerName
            idPInfo["clientId"] = clientId

            // Each optional field is copied only when non-empty, so an absent value and an empty
            // one both leave the key out rather than sending an empty string. Only extraParams is
            // kept whenever it is non-null.
            if (StringUtils.isEmpty(clientSecret) == false) {
                idPInfo["clientSecret"] = clientSecret
            }
            if (StringUtils.isEmpty(accessToken) == false) {
                idPInfo["accessToken"] = accessToken
            }
            if (StringUtils.isEmpty(accessTokenSecret) == false) {
                idPInfo["accessTokenSecret"] = accessTokenSecret
            }
            if (StringUtils.isEmpty(authorizationCode) == false) {
                idPInfo["authorizationCode"] = authorizationCode
            }
            if (StringUtils.isEmpty(subCode) == false) {
                idPInfo["subCode"] = subCode
            }
            if (StringUtils.isEmpty(session) == false) {
                idPInfo["session"] = session
            }
            if (StringUtils.isEmpty(codeVerifier) == false) {
                idPInfo["codeVerifier"] = codeVerifier
            }
            if (StringUtils.isEmpty(authorizationProtocol) == false) {
                idPInfo["authorizationProtocol"] = authorizationProtocol
            }

            if (extraParams != null) {
                idPInfo["extraParams"] = extraParams
            }

            return idPInfo
        }
    }
}
