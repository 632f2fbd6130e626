/*
 * Wraps one login's provider credentials in a string-keyed parameter map whose provider name is
 * kept lower-case with Locale.ROOT. The public constructors fill it from a token pair, an
 * authorization code or a caller's map, and the Builder also records an authorization protocol.
 * Getters cast entries read by fixed keys such as access_token and extra_params, so a wrong-typed
 * value throws ClassCastException. getParams exposes the live map rather than a copy.
 */
package com.pridalio.android.gamebase.authprovider;

import com.pridalio.android.gamebase.auth.AuthorizationProtocolType;
import com.pridalio.android.gamebase.core.Validate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProviderCredentials {
    private final Map<String, Object> params;

    /**
     * Delegates with a null authorization code; this path stores no authorization_protocol entry,
     * so getAuthorizationProtocol returns null.
     */
    public ProviderCredentials(String providerName, String accessToken, String accessTokenSecret) {
        this(providerName, accessToken, accessTokenSecret, null);
    }

    /**
     * Copies the caller's map, so later changes to it don't reach this object, and lower-cases
     * only provider_name. A null map gives an empty one, in which getProviderName returns null.
     */
    public ProviderCredentials(Map<String, Object> params) {
        if (params != null) {
            Map<String, Object> newParams = new HashMap<>(params);

            if (params.get("provider_name") != null) {
                newParams.put("provider_name", ((String) params.get("provider_name")).toLowerCase(Locale.ROOT));
            }

            this.params = newParams;
        } else {
            this.params = new HashMap<>();
        }
    }

    public ProviderCredentials(String providerName, String authorizationCode) {
        this(providerName, null, null, authorizationCode);
    }

    /**
     * Throws NullPointerException on a null providerName, since toLowerCase runs with no check
     * first. Null tokens and codes are still stored as keys with null values, so hasKey reports
     * them as present.
     */
    private ProviderCredentials(
        String providerName,
        String accessToken,
        String accessTokenSecret,
        String authorizationCode
    ) {
        this.params = new HashMap<>();

        params.put("provider_name", providerName.toLowerCase(Locale.ROOT));
        params.put("access_token", accessToken);
        params.put("access_token_secret", accessTokenSecret);
        params.put("authorization_code", authorizationCode);
    }

    private ProviderCredentials(Builder builder) {
        this.params = new HashMap<>();

        params.put("provider_name", builder.providerName.toLowerCase(Locale.ROOT));
        params.put("access_token", builder.accessToken);
        params.put("access_token_secret", builder.accessTokenSecret);
        params.put("authorization_code", builder.authorizationCode);
        params.put("authorization_protocol", builder.authorizationProtocol);
    }
    
    public String getAccessToken() {
        return (String) params.get("access_token");
    }

    public String getAccessTokenSecret() {
        return (String) params.get("access_token_secret");
    }

    public String getProviderName() {
        if (!params.containsKey("provider_name")) {
            return null;
        }

        // Lower-cases again on read, which also covers names put into the live map through
        // getParams.
        return ((String) params.get("provider_name")).toLowerCase(Locale.ROOT);
    }

    public String getAuthorizationCode() {
        return (String) params.get("authorization_code");
    }

    public String getMemberOneTimeSession() {
        return (String) params.get("member_one_time_session");
    }

    public String getSubCode() {
        return (String) params.get("sub_code");
    }

    public String getCodeVerifier() { return (String) params.get("code_verifier"); }

    /**
     * Reads client_id from the nested extra_params map, returning null when that map is absent.
     */
    public String getClientId() {
        Map<String, Object> extraParams = getExtraParams();

        if(extraParams == null) {
            return null;
        }

        return (String) extraParams.get("client_id");
    }

    public String getAuthorizationProtocol() {
        return (String) params.get("authorization_protocol");
    }

    public Map<String, Object> getExtraParams() {
        return (Map<String, Object>) params.get("extra_params");
    }

    public boolean hasKey(String key) {
        return params.containsKey(key);
    }

    public Object getValue(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }

    public static class Builder {
        private final String providerName;
        private String accessToken;
        private String accessTokenSecret;
        private String authorizationCode;
        private String authorizationProtocol;

        /**
         * The name is validated here, so build() can lower-case it without a null check.
         */
        public Builder(String providerName) {
            Validate.checkNotBlank(providerName, "providerName");

            this.providerName = providerName;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setAccessTokenSecret(String accessTokenSecret) {
            this.accessTokenSecret = accessTokenSecret;
            return this;
        }

        public Builder setAuthorizationCode(String authorizationCode) {
            this.authorizationCode = authorizationCode;
            return this;
        }

        /**
         * Stores the enum's name() string; a null argument throws NullPointerException here.
         */
        public Builder setAuthorizationProtocol(AuthorizationProtocolType authorizationProtocol) {
            this.authorizationProtocol = authorizationProtocol.name();
            return this;
        }

        public ProviderCredentials build() {
            return new ProviderCredentials(this);
        }
    }
}
