package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The launching data the gateway server gives the app: its launching status, the app keys of the
 * IAP and push services, each IdP's settings, the settings that the server forces on the client,
 * the stability (internal report) settings, the app type, the store item ids, the indicator of the
 * platform's optional policies, the community URL, whether this device is a test device, the
 * server's API version, and the lists that WebSocketClient checks request parameters against (a
 * string under a checking keyword may not hold an invalid character). Any of them may be absent.
 */
public class LaunchingInfo extends ValueObject {
    /**
     * Null when the server sends no status. Unlike idP, none of these object fields gets an empty
     * default.
     */
    private LaunchingStatus status;
    private Map<String, String> appKeys;
    private Map<String, Object> idP;
    private ForceRemoteSettings forceRemoteSettings;
    private Stability stability;
    private String appTypeCode;
    private Map<String, Object> iapIdMap;
    private InnerCommonIndicator innerCommonIndicator;
    private String communityUrl;
    /**
     * A primitive, so an absent value reads as false.
     */
    private boolean testDevice;
    private String serverApiVersion;
    private List<String> encryptionInvalidCharacters;
    private List<String> encryptionCheckingKeywords;

    /**
     * The client settings the server forces, such as "log".
     */
    public static class ForceRemoteSettings extends ValueObject {
        /**
         * May be null, and its entries are passed on untyped.
         */
        private Map<String, Object> log;
    }

    /**
     * Whether the internal report records, from which level ("DEBUG", "INFO", "WARN", "ERROR"),
     * and the log project it records to.
     */
    public static class Stability extends ValueObject {
        /**
         * False when absent, which leaves the internal report off.
         */
        private boolean useFlag;
        private String logLevel;
        private String appKey;

        public boolean isUseFlag() {
            return useFlag;
        }

        public String getLogLevel() {
            return logLevel;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * The optional policies the platform SDK is to follow, applied only when useFlag is set.
     */
    public static class InnerCommonIndicator extends ValueObject {
        private List<String> optionalPolicies;
        /**
         * False when absent, so the optional policies are not applied.
         */
        private boolean useFlag;

        public List<String> getOptionalPolicies() {
            // Never null; a list that is present is returned itself, not a copy.
            return optionalPolicies == null ? Collections.<String>emptyList() : optionalPolicies;
        }

        public boolean isUseFlag() {
            return useFlag;
        }
    }

    public LaunchingStatus getStatus() {
        return status;
    }

    /**
     * Keyed by service: "iap", "push".
     */
    public Map<String, String> getAppKeys() {
        // May be null; there is no empty default as there is for getIdpInfo.
        return appKeys;
    }

    /**
     * Keyed by IdP code; each value is that IdP's settings map. Empty when the launching info has
     * none (a launching that is not in service may send no IdP settings).
     */
    public Map<String, Object> getIdpInfo() {
        // The empty default can't be changed, so callers must not put into it.
        return idP == null ? Collections.<String, Object>emptyMap() : idP;
    }

    public ForceRemoteSettings getTcgbForceRemoteSettings() {
        return forceRemoteSettings;
    }

    public Stability getTcgbStability() {
        return stability;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    /**
     * Keyed by store code.
     */
    public Map<String, Object> getIapIdMap() {
        // May be null; there is no empty default as there is for getIdpInfo.
        return iapIdMap;
    }

    public InnerCommonIndicator getTcgbInnerCommonIndicator() {
        return innerCommonIndicator;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * Both encryption lists may be null when the server sends none.
     */
    public List<String> getEncryptionInvalidCharacters() {
        return encryptionInvalidCharacters;
    }

    public List<String> getEncryptionCheckingKeywords() {
        return encryptionCheckingKeywords;
    }
}
