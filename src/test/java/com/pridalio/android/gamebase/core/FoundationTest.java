/*
 * Unit tests, run under Robolectric, for small shared helpers. They cover argument checks that
 * either log or return errors, release stage name matching, reflective reading of static String
 * fields, Android ID filtering, lenient JSON reading and parsing of image notice JSON. Several
 * checks assert on captured log lines, so setUp clears the log buffer before each test. setUp also
 * initializes PreferencesUtil, because the optString test later reads back a flag stored there.
 * The logsAt helper counts captured entries by priority and substring, so a test can demand that a
 * message appeared exactly once or not at all.
 */
package com.pridalio.android.gamebase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.util.DeviceInfo;
import com.pridalio.android.gamebase.util.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * The Robolectric application context, which also backs the Settings.Secure writes in the
     * Android ID test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Entries left over from an earlier test would inflate the counts that logsAt returns.
        ShadowLog.clear();
        // Must run before GamebaseJsonUtil.optString, whose once-only warning is recorded through
        // PreferencesUtil and checked afterwards.
        PreferencesUtil.initialize(context);
    }

    /**
     * Counts entries whose priority equals level and whose message contains text. For example, one
     * ERROR line mentioning 'activity' gives 1.
     */
    private static long logsAt(int level, String text) {
        return ShadowLog.getLogs().stream().filter(l -> l.type == level && l.msg.contains(text)).count();
    }

    @Test
    public void validateReportsNullAndEmptyArgumentsWithoutThrowing() {
        // Validate only logs, so none of these five calls throws and the test reaches the
        // assertions.
        Validate.checkNotNull(null, "activity");
        Validate.checkNotBlank("", "userId");
        Validate.checkNotEmpty(Collections.emptyMap(), "map");
        Validate.checkNotNull("ok", "fine");
        // A single space passes checkNotBlank, as the zero count below shows.
        Validate.checkNotBlank(" ", "blank");

        assertEquals(1, logsAt(Log.ERROR, "Argument 'activity' cannot be null"));
        assertEquals(1, logsAt(Log.ERROR, "Argument 'userId' cannot be null or empty"));
        assertEquals(1, logsAt(Log.ERROR, "Argument 'map' cannot be empty"));
        // Summing both counts demands that neither passing argument logged an error.
        assertEquals(0, logsAt(Log.ERROR, "'fine'") + logsAt(Log.ERROR, "'blank'"));
    }

    @Test
    public void parameterVerifierReturnsCodeThreeForNullOrEmpty() {
        // Unlike Validate, ParameterVerifier returns a GamebaseException with code 3 rather than
        // logging, and returns null when the argument passes.
        GamebaseException emptyMap = ParameterVerifier.validateNotEmpty(Collections.emptyMap(), "additionalInfo");
        assertEquals(3, emptyMap.getCode());
        assertTrue(emptyMap.getMessage().contains("'additionalInfo' cannot be null or empty"));
        assertTrue(ParameterVerifier.validateNotEmpty((String) null, "id").getMessage().contains("cannot be null or empty"));
        assertTrue(ParameterVerifier.validateNotNull(null, "activity").getMessage().endsWith("'activity' cannot be null"));
        assertNull(ParameterVerifier.validateNotEmpty(Collections.singletonMap("k", "v"), "map"));
        assertNull(ParameterVerifier.validateNotEmpty("v", "id"));
        assertNull(ParameterVerifier.validateNotNull("v", "id"));
    }

    @Test
    public void releaseStageChecks() {
        // Name matching is case-insensitive, as ALPHA and Real show, but each isX method matches
        // only its own stage.
        assertTrue(ReleaseStage.isStageName("beta"));
        assertFalse(ReleaseStage.isStageName("gamma"));
        assertTrue(ReleaseStage.isAlpha("ALPHA"));
        assertTrue(ReleaseStage.isReal("Real"));
        assertFalse(ReleaseStage.isBeta("real"));
    }

    @Test
    public void utilityReadsStringFieldsByReflection() {
        // The list holds the values of ReleaseStage's static String fields, which include the
        // three stage names.
        List<String> stages = Utility.getStringFieldValues(ReleaseStage.class.getName(), true);
        assertTrue(stages.containsAll(List.of("alpha", "beta", "real")));
        assertEquals("beta", Utility.getStaticFieldValue(ReleaseStage.class.getName(), "STAGE_BETA", true));
        // A missing field or a missing class gives null or an empty list rather than an exception.
        assertNull(Utility.getStaticFieldValue(ReleaseStage.class.getName(), "NO_SUCH_FIELD", true));
        assertTrue(Utility.getStringFieldValues("com.example.Missing", true).isEmpty());
        assertFalse(Utility.containsFieldValue("com.example.Missing", "alpha"));
    }

    @Test
    public void validAndroidIdRejectsKnownBadValues() {
        // Each of these two values makes getValidAndroidId return null, while the ordinary value
        // set afterwards comes back unchanged.
        for (String bad : new String[] {"0000000000000000", "9774d56d682e549c"}) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, bad);
            assertNull(DeviceInfo.getValidAndroidId(context));
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        assertEquals("1a2b3c4d5e6f7a8b", DeviceInfo.getValidAndroidId(context));
    }

    @Test
    public void optStringReportsANullKeyOnlyOnce() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"gb\"}");
        assertEquals("gb", GamebaseJsonUtil.optString(json, "name"));
        // A missing key gives an empty string rather than null. The second identical call checks
        // that the warning is not logged again.
        assertEquals("", GamebaseJsonUtil.optString(json, "absent"));
        assertEquals("", GamebaseJsonUtil.optString(json, "absent"));

        assertEquals(1, logsAt(Log.WARN, "optString isNull. key: absent"));
        // The warning is remembered in a preference whose name is built from the key, so it
        // outlasts this JSONObject.
        assertTrue(PreferencesUtil.getBoolean("optString_key_absent", false));
        assertEquals(0, logsAt(Log.WARN, "key: name"));
        // Pretty printing puts each member on its own line with a two-space indent.
        assertEquals("{\n  \"name\": \"gb\"\n}", GamebaseJsonUtil.toPrettyJsonString(json.toString()));
    }

    @Test
    public void imageNoticeInfoFromJson() {
        // The JSON has no nextPopupTimeMillis, so that field stays null. The nested pageList and
        // imageInfo objects are parsed into typed fields.
        ImageNoticeInfo info = ImageNoticeInfo.from("{\"hasImageNotice\":true,\"type\":\"ROLLING\","
                + "\"pageList\":[{\"imageNoticeId\":7,\"path\":\"/a.png\",\"imageInfo\":{\"width\":640,\"height\":480}}]}");
        assertNotNull(info);
        assertTrue(info.hasImageNotice);
        assertNull(info.nextPopupTimeMillis);
        assertEquals(7, info.pageList.get(0).imageNoticeId);
        assertEquals(480, info.pageList.get(0).imageInfo.height);

        // Malformed or empty input gives null instead of throwing.
        assertNull(ImageNoticeInfo.from("not json"));
        assertNull(ImageNoticeInfo.from(""));
    }
}
