package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests that run Gamebase against the gateway stand-in: an app that launches
 * normally, and Gamebase initialized against it.
 */
public final class GamebaseTestSupport {
    public static final String APP_ID = "test-app";

    /** Idles the main looper, where results arrive, until done (10 s at most). */
    public static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, and done is checked again after the loop, so a result
        // that arrives on the last idle still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the callbacks posted to the main looper, and the short sleep lets
            // background work such as gateway requests move on between idles.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and cutting the wait
                // short.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The launching info of an app in service: status 200, app keys for purchase and push, the guest IdP. */
    public static JSONObject launchingInService() throws JSONException {
        // org.json accepts unquoted keys and single-quoted strings, so this compact form parses
        // into the usual launching JSON.
        return new JSONObject("{status:{code:200,message:'IN_SERVICE'},appKeys:{iap:'iap-key',push:'push-key'},"
                + "idP:{guest:{}},serverApiVersion:'2'}");
    }

    /** A gateway stand-in whose app APP_ID launches with launchingInService(). */
    public static GatewayServer startGateway() throws Exception {
        return startGateway(launchingInService());
    }

    /** A gateway stand-in whose app APP_ID launches with the given launching info. */
    public static GatewayServer startGateway(JSONObject launching) throws Exception {
        GatewayServer server = new GatewayServer();
        new LaunchingApi(server).putApp(APP_ID, launching);
        return server;
    }

    public static GamebaseConfiguration configuration(GatewayServer server) {
        // setServerUrl points the SDK at the given server, so no test reaches a real gateway.
        GamebaseConfiguration configuration = new GamebaseConfiguration(APP_ID, "1.0.0", "GG");
        configuration.setServerUrl(server.getUrl());
        return configuration;
    }

    /** activateApp, then initialize against the server; fails the test on an error. */
    public static LaunchingInfo initialize(Activity activity, GatewayServer server) {
        // activateApp has to come first, because initialize without it fails with code 32, as
        // InitializeBeforeActivateTest shows.
        GamebaseCore.INSTANCE.activateApp(activity);
        AtomicReference<LaunchingInfo> info = new AtomicReference<>();
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        GamebaseCore.INSTANCE.initialize(activity, configuration(server), (launchingInfo, e) -> {
            info.set(launchingInfo);
            error.set(e);
        });
        // Waiting for either value lets an error end the wait at once instead of running into the
        // timeout.
        await(() -> info.get() != null || error.get() != null);
        assertNull(error.get());
        return info.get();
    }

    /** A link the user follows in the page. */
    public static WebResourceRequest link(String url) {
        // A main-frame GET with a user gesture and no redirect, which is what the WebViewClient
        // sees when a link is tapped.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
