/*
 * Checks that AuthProviderConfiguration parses the console's additional JSON string into a map and
 * merges it with user additional info, and that unparseable JSON reads as an empty map.
 */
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
        Map<String, Object> idp = new HashMap<>();
        idp.put("additional", additionalJson);
        return new AuthProviderConfiguration("facebook", null, idp, null);
    }

    @Test
    public void consoleInfoMergesWithUserInfoAndBadConsoleJsonReadsAsNone() {
        AuthProviderConfiguration config = configuration("{\"key\":\"console\",\"consoleOnly\":1}");
        Map<String, Object> user = new HashMap<>();
        user.put("key", "user");
        user.put("userOnly", 2);
        config.setUserAdditionalInfo(user);

        Map<String, Object> merged = config.getMergedInfoPreferAdditional();
        // For a key set on both sides, the console value "console" wins over "user"; keys set on
        // only one side are kept.
        assertEquals("console", merged.get("key"));
        assertTrue(merged.containsKey("consoleOnly") && merged.containsKey("userOnly"));

        // "{not json" cannot be parsed, and the test expects an empty map rather than an
        // exception.
        assertEquals(Collections.emptyMap(), configuration("{not json").getAdditionalInfo());
    }
}
