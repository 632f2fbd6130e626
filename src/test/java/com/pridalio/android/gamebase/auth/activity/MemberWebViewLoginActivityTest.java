/*
 * Starts MemberWebViewLoginActivity with url, title, colour and serviceCallbackUrl extras, and
 * acts out page navigation by calling the WebView client's shouldOverrideUrlLoading with a
 * followed link. Other pages load normally and the activity stays open. The callback URL and the
 * dismiss link are not loaded; they finish the activity with RESULT_OK and credential extras,
 * RESULT_CANCELED with the login URL, or RESULT_FIRST_USER with an errorJsonString extra.
 */
package com.pridalio.android.gamebase.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.GamebaseTestSupport;
import com.pridalio.android.gamebase.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberWebViewLoginActivityTest {
    private static final String LOGIN_URL = "http://127.0.0.1/member/login";
    /**
     * Passed as serviceCallbackUrl; navigating to it, with a query, is what ends the login.
     */
    private static final String CALLBACK_URL = "http://127.0.0.1/member/callback";

    private static MemberWebViewLoginActivity start(String url) {
        // Colours are given as #AARRGGBB strings; "#FF112233" is expected back as the int
        // 0xFF112233 on the navigation bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberWebViewLoginActivity.class)
                .putExtra("url", url)
                .putExtra("title", "Member login")
                .putExtra("titleBgColor", "#FF112233")
                .putExtra("titleTextColor", "#FFFFFFFF")
                .putExtra("serviceCallbackUrl", CALLBACK_URL);
        // setup() runs onCreate, which reads the extras and loads the url into the WebView.
        return Robolectric.buildActivity(MemberWebViewLoginActivity.class, intent).setup().get();
    }

    /** What the page's navigation to url asks of the activity's WebViewClient: true when it is not loaded. */
    private static boolean navigate(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        // Returns the client's answer: true means the WebView does not load the link itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, GamebaseTestSupport.link(url));
    }

    @Test
    public void loadsTheLoginPageAndReturnsTheCredentialsFromTheCallbackUrl() {
        MemberWebViewLoginActivity activity = start(LOGIN_URL);
        // The login URL is loaded on create.
        assertEquals(LOGIN_URL, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.title_view);
        assertEquals("Member login", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(0xFF112233, ((ColorDrawable) activity.findViewById(R.id.navigation_bar).getBackground()).getColor());

        // Another page under the same path loads in the WebView and leaves the activity open.
        assertFalse(navigate(activity, "http://127.0.0.1/member/next-step"));
        assertFalse(activity.isFinishing());
        // Values keep their '=' padding and their percent-encoded separators.
        assertTrue(navigate(activity, CALLBACK_URL + "?session=s-1==&token=t%3D1%26x&code=c-1"));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Query keys map to extras: session to authSession, token to accessToken, code to
        // authCode; "s-1==" keeps everything after the first '=', and "t%3D1%26x" is split on '&'
        // before decoding, giving "t=1&x".
        assertEquals("s-1==", result.getStringExtra("authSession"));
        assertEquals("t=1&x", result.getStringExtra("accessToken"));
        assertEquals("c-1", result.getStringExtra("authCode"));
    }

    @Test
    public void closeButtonBackAndDismissLinkCancel() {
        MemberWebViewLoginActivity closed = start(LOGIN_URL);
        // Three ways to cancel: the close button, the back key and the dismiss link.
        closed.findViewById(R.id.close_button).performClick();
        MemberWebViewLoginActivity backed = start(LOGIN_URL);
        backed.onBackPressed();
        MemberWebViewLoginActivity dismissed = start(LOGIN_URL);
        // The dismiss link is not loaded (true) and cancels like the other two.
        assertTrue(navigate(dismissed, "GAMEBASE://dismiss"));

        for (Activity activity : new Activity[] {closed, backed, dismissed}) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // A cancel result carries the login URL that was opened.
            assertEquals(LOGIN_URL, shadowOf(activity).getResultIntent().getStringExtra("loginUrl"));
        }
    }

    @Test
    public void aCallbackWithOnlyACodeOrNoUrlEndsWithAnError() throws Exception {
        MemberWebViewLoginActivity activity = start(LOGIN_URL);
        // A code without session and token fails: RESULT_FIRST_USER, no authCode, and an error
        // JSON whose code is -1.
        assertTrue(navigate(activity, CALLBACK_URL + "?code=c-1"));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNull(result.getStringExtra("authCode"));
        assertEquals(-1, new JSONObject(result.getStringExtra("errorJsonString")).getInt("code"));

        // A callback URL with no query, or a pair without '=', ends with the same error.
        for (String query : new String[] {"", "?session"}) {
            MemberWebViewLoginActivity bare = start(LOGIN_URL);
            assertTrue(navigate(bare, CALLBACK_URL + query));
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(bare).getResultCode());
        }

        // With no url the activity finishes during onCreate without loading anything and returns
        // the same error result.
        MemberWebViewLoginActivity noUrl = start(null);
        assertTrue(noUrl.isFinishing());
        assertNull(shadowOf((WebView) noUrl.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(noUrl).getResultCode());
    }
}
