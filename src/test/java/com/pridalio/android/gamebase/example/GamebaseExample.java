/*
 * Runnable walkthrough that drives the SDK end to end inside one Robolectric test, printing
 * results to standard output instead of asserting. The steps run in a fixed order: the local
 * gateway server gets its auth and launching handlers and the app's launching data, the manifest's
 * launcher activity starts, and then Gamebase is activated, initialized and used for a guest
 * login. Each asynchronous step stores either its error or its result in an AtomicReference and
 * waits until it is set. A GamebaseException is rethrown, so any failure ends the run.
 */
package com.pridalio.android.gamebase.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.AuthStaticWrapper;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseTestSupport;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import gateway.AuthApi;
import gateway.GatewayServer;
import gateway.LaunchingApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The start, under Robolectric as the Android host: the gateway stand-in serves the app's
 * launching info, the host starts the app's launcher activity, and the game's part activates and
 * initializes Gamebase against the stand-in, then logs in as a guest. Prints what the calls give
 * back.
 * Run: mvn -q test -Dtest=GamebaseExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseExample {
    /**
     * The same id keys the launching data on the server and the GamebaseConfiguration.
     */
    private static final String APP_ID = "example-app";

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even when a later step throws.
        try (GatewayServer server = new GatewayServer()) {
            new AuthApi(server);
            // The launching data is lenient JSON. It gives an in-service status, a store id for
            // the GG store code used below and a guest identity provider. Its community URL is the
            // server's URL with the ws: scheme swapped for http: and community appended.
            new LaunchingApi(server).putApp(APP_ID, new JSONObject("{status:{code:200,message:'IN_SERVICE'},"
                    + "appKeys:{iap:'example-iap-key',push:'example-push-key'},iapIdMap:{GG:'example-store-app'},"
                    + "idP:{guest:{}},serverApiVersion:'2',communityUrl:'" + server.getUrl().replace("ws:", "http:") + "community',"
                    + "encryptionCheckingKeywords:['password'],encryptionInvalidCharacters:['<','>']}"));

            Context context = RuntimeEnvironment.getApplication();
            // The launcher is read from the app's manifest, so the example starts whichever
            // activity the host app declares.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so it is in the
            // foreground before Gamebase uses it.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("[example] started " + activity.getLocalClassName());

            GamebaseCore.INSTANCE.activateApp(activity);
            GamebaseConfiguration configuration = new GamebaseConfiguration(APP_ID, "1.0.0", "GG");
            // Points the SDK at the local server.
            configuration.setServerUrl(server.getUrl());
            AtomicReference<Object> result = new AtomicReference<>();
            // The callback stores the error when there is one, otherwise the launching info, so
            // one reference tells which happened.
            GamebaseCore.INSTANCE.initialize(activity, configuration, (info, e) -> result.set(e != null ? e : info));
            // Waits until anything is stored; the instanceof check then separates failure from
            // success.
            GamebaseTestSupport.await(() -> result.get() != null);
            if (result.get() instanceof GamebaseException) {
                throw (GamebaseException) result.get();
            }
            LaunchingStatus status = GamebaseCore.INSTANCE.getLaunchingStatus();
            System.out.println("[example] launching status: " + status.code + " " + status.message);
            // The cast is safe only because the error case was rethrown just above.
            System.out.println("[example] launching info: " + ((LaunchingInfo) result.get()).toJsonString());

            AtomicReference<Object> login = new AtomicReference<>();
            // Same pattern as initialize: the token or the error lands in login.
            AuthStaticWrapper.login(activity, "guest", null, (token, e) -> login.set(e != null ? e : token));
            GamebaseTestSupport.await(() -> login.get() != null);
            if (login.get() instanceof GamebaseException) {
                throw (GamebaseException) login.get();
            }
            System.out.println("[example] guest login, user id: " + ((AuthToken) login.get()).getUserId());
        }
    }
}
