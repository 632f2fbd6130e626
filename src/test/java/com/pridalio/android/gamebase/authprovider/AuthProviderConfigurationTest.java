package com.pridalio.android.gamebase.authprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthProviderConfigurationTest {
    private static AuthProviderConfiguration configuration(String additionalJson) {
        Map<String, Object> loginWebView = new HashMap<>();
        loginWebView.put("titleBgColor", "#112233");
        loginWebView.put("titleTextColor", "11223380");
        Map<String, Object> idp = new HashMap<>();
        idp.put("loginWebView", loginWebView);
        idp.put("additional", additionalJson);
        return new AuthProviderConfiguration("facebook", null, idp, null);
    }

    @Test
    public void serverColorsBecomeAndroidColorsAndConsoleInfoMergesWithUserInfo() {
        AuthProviderConfiguration config = configuration("{\"key\":\"console\",\"consoleOnly\":1}");
        assertEquals("#FF112233", config.getTitleBgColor());
        assertEquals("#80112233", config.getTitleTextColor());

        Map<String, Object> user = new HashMap<>();
        user.put("key", "user");
        user.put("userOnly", 2);
        config.setUserAdditionalInfo(user);

        Map<String, Object> preferConsole = config.getMergedInfoPreferAdditional();
        Map<String, Object> preferUser = config.getMergedInfoPreferUser();
        assertEquals("console", preferConsole.get("key"));
        assertEquals("user", preferUser.get("key"));
        assertTrue(preferConsole.containsKey("consoleOnly") && preferConsole.containsKey("userOnly"));
        assertTrue(preferUser.containsKey("consoleOnly") && preferUser.containsKey("userOnly"));

        assertEquals(Collections.emptyMap(), configuration("{not json").getAdditionalInfo());
    }

    @Test
    public void credentialsKeepTheProviderLowerCaseAndTheClientIdInExtraParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("provider_name", "Facebook");
        params.put("extra_params", Collections.singletonMap("client_id", "c-1"));
        ProviderCredentials credentials = new ProviderCredentials(params);

        assertEquals("facebook", credentials.getProviderName());
        assertEquals("facebook", credentials.getParams().get("provider_name"));
        assertEquals("c-1", credentials.getClientId());
        assertEquals("gpgs_v2", new ProviderCredentials("GPGS_V2", "code-1").getProviderName());
        assertEquals("code-1", new ProviderCredentials("GPGS_V2", "code-1").getAuthorizationCode());
    }
}
