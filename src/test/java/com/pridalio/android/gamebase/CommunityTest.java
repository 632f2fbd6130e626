/*
 * Tests building the community URL and showing the community popup against a local gateway whose
 * launching carries a communityUrl. TicketApi looks up the tickets the SDK obtains. setUp
 * initializes the SDK on a plain activity and takes GamebaseCommunity from GamebaseCore. The tests
 * then check the URL's path and query parameters, and the popup's views and callbacks.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static com.pridalio.android.gamebase.GamebaseTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.community.CommunityConfiguration;

import gateway.GatewayServer;
import gateway.LaunchingApi;
import gateway.TicketApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Base URL served in the launching; every URL the SDK builds here must begin with it.
     */
    private static final String COMMUNITY = "https://community.test/home";
    private GatewayServer server;
    private TicketApi tickets;
    private Activity activity;
    private GamebaseCommunity community;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        // The app's launching is registered directly under APP_ID, with communityUrl added to the
        // in-service launching.
        new LaunchingApi(server).putApp(APP_ID, GamebaseTestSupport.launchingInService().put("communityUrl", COMMUNITY));
        tickets = new TicketApi(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseTestSupport.initialize(activity, server);
        // Taken after initialize, so it works with the launching just read.
        community = GamebaseCore.getInstance().getCommunity();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * The launching info's community URL with additionalURL, the user's ticket, the system and the
     * caller's parameters; with no community URL, error 6931.
     */
    @Test
    public void communityUrlCarriesTheTicketAndParameters() {
        List<Object> result = new ArrayList<>();
        // The configuration adds the path "/board", the query parameter tab=notice and the extra
        // data level=3. The callback stores the URL or the error in one list, so the wait ends on
        // either.
        community.requestCommunityURL("user-1", new CommunityConfiguration(null, "/board",
                Collections.singletonMap("tab", "notice"), Collections.singletonMap("level", 3)), (url, e) -> result.add(url != null ? url : e));
        await(() -> !result.isEmpty());
        Uri url = Uri.parse((String) result.get(0));
        // The additional path is appended to the base, and the query follows directly.
        assertTrue(url.toString().startsWith(COMMUNITY + "/board?"));
        // The ticket in the query must be one the gateway issued, for the same user and for
        // OpenCommunity.
        TicketApi.Ticket ticket = tickets.find(url.getQueryParameter("ticket"));
        assertEquals("user-1", ticket.userId);
        assertEquals("OpenCommunity", ticket.purpose);
        assertEquals("user-1", url.getQueryParameter("userId"));
        assertEquals("OpenCommunity", url.getQueryParameter("purpose"));
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        assertEquals("1.0.0", url.getQueryParameter("clientVersion"));
        assertEquals(info.getSDKVersion(), url.getQueryParameter("sdkVersion"));
        assertEquals(info.getOsCodeForGamebaseServer(), url.getQueryParameter("osCode"));
        assertEquals(info.getDeviceModel(), url.getQueryParameter("deviceModel"));
        assertEquals("notice", url.getQueryParameter("tab"));
        // The extra data map is sent JSON-encoded in one extraData parameter: {level:3} becomes
        // {"level":3}.
        assertEquals("{\"level\":3}", url.getQueryParameter("extraData"));

        // Without a community URL, additionalURL alone makes none: error 6931.
        community.buildCommunityURL(null, new CommunityConfiguration(null, "/board"), Collections.emptyMap(), (u, e) -> result.add(e));
        assertEquals(6931, ((GamebaseException) result.get(1)).getCode());
    }

    /**
     * openCommunity shows the URL in a popup of 80% of the screen's height (portrait); a second
     * open while it shows fails with 6931; closing it calls back with no error.
     */
    @Test
    public void openCommunityShowsThePopupAndAllowsOneAtATime() {
        List<Object> closed = new ArrayList<>();
        CommunityConfiguration configuration = new CommunityConfiguration();
        // The callback runs once per open: with null when the popup closes, or with the error.
        community.openCommunity(activity, "user-1", configuration, e -> closed.add(e == null ? "closed" : e));
        await(() -> activity.findViewById(R.id.webview) != null);
        WebView webView = activity.findViewById(R.id.webview);
        // The loaded URL carries a ticket issued for user-1, as in the URL test.
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("user-1", tickets.find(url.getQueryParameter("ticket")).userId);
        View popup = activity.findViewById(R.id.layout_webview_popup);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // 1.5 pixels of tolerance allows for rounding; for a 1000-pixel-high screen the popup is
        // 800.
        assertEquals(screenHeight * 0.8f, popup.getLayoutParams().height, 1.5f);

        // A second open while the popup shows fails through its own callback, and the first popup
        // stays.
        community.openCommunity(activity, "user-1", configuration, e -> closed.add(e == null ? "closed" : e));
        await(() -> closed.size() == 1);
        assertEquals(6931, ((GamebaseException) closed.get(0)).getCode());
        assertNotNull(activity.findViewById(R.id.webview));

        // Closing calls the first open's callback with no error and removes the web view.
        Gamebase.WebView.closeWebView(activity);
        await(() -> closed.size() == 2);
        assertEquals("closed", closed.get(1));
        assertNull(activity.findViewById(R.id.webview));
    }
}
