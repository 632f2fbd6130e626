/*
 * Checks how GatewayRequest.buildIdPInfo picks the clientId for a LINE login: a client_id in the
 * credential's extra_params wins, then a channel whose region equals the credential's sub_code,
 * then the console clientId. It also checks that empty or absent fields are left out of the map
 * rather than sent empty.
 */
package com.pridalio.android.gamebase.auth.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration;
import com.pridalio.android.gamebase.authprovider.ProviderCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GatewayRequestTest {
    private static AuthProviderConfiguration lineConfiguration() {
        Map<String, Object> idp = new HashMap<>();
        idp.put("clientId", "console-id");
        // An empty secret, expected to be left out of the built info rather than sent as an empty
        // string.
        idp.put("clientSecret", "");
        Map<String, Object> channel = new HashMap<>();
        channel.put("region", "JP");
        channel.put("clientId", "jp-id");
        // A single channel for region JP with its own client id, chosen when sub_code is "JP".
        idp.put("channels", List.of(channel));
        return new AuthProviderConfiguration("line", null, idp, null);
    }

    private static ProviderCredentials credential(String subCode, String extraClientId) {
        Map<String, Object> params = new HashMap<>();
        params.put("provider_name", "LINE");
        params.put("access_token", "token-1");
        params.put("sub_code", subCode);
        if (extraClientId != null) {
            // Only added when given, so the fromSubCode case carries no extraParams at all.
            params.put("extra_params", Collections.singletonMap("client_id", extraClientId));
        }
        return new ProviderCredentials(params);
    }

    @Test
    public void idPInfoTakesTheClientIdFromCredentialThenSubCodeThenConsoleAndLeavesOutEmptyFields() {
        AuthProviderConfiguration config = lineConfiguration();

        // Although sub_code JP would select jp-id, the extra_params client_id extra-id takes
        // precedence.
        Map<String, Object> fromCredential = GatewayRequest.buildIdPInfo(config, credential("JP", "extra-id"));
        assertEquals("extra-id", fromCredential.get("clientId"));
        assertEquals(Collections.singletonMap("client_id", "extra-id"), fromCredential.get("extraParams"));

        Map<String, Object> fromSubCode = GatewayRequest.buildIdPInfo(config, credential("JP", null));
        assertEquals("jp-id", fromSubCode.get("clientId"));
        assertEquals("line", fromSubCode.get("idPCode"));
        assertEquals("token-1", fromSubCode.get("accessToken"));
        assertEquals("JP", fromSubCode.get("subCode"));
        // Neither the empty clientSecret nor the absent accessTokenSecret or extraParams appear as
        // keys.
        assertFalse(fromSubCode.containsKey("clientSecret"));
        assertFalse(fromSubCode.containsKey("accessTokenSecret"));
        assertFalse(fromSubCode.containsKey("extraParams"));

        // Sub code KR matches no channel, so the console clientId is used.
        assertEquals("console-id", GatewayRequest.buildIdPInfo(config, credential("KR", null)).get("clientId"));
    }
}
