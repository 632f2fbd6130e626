package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * GamebaseCore keeps the context of the first activateApp for the life of its class loader. This
 * class's own instrumentation setting gives it a sandbox (class loader) of its own, in which
 * nothing has activated Gamebase, as in a process that never called activateApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "gateway")
public class InitializeBeforeActivateTest {
    /**
     * Initialize before activateApp fails with code 32 and sets nothing up.
     */
    @Test
    public void initializeBeforeActivateAppFails() {
        // Confirms this sandbox is fresh: nothing has called activateApp in it.
        assertNull(GamebaseCore.INSTANCE.getAppContext());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<GamebaseException> errors = new ArrayList<>();
        // The callback runs before initialize returns, which is why the error is read without
        // waiting.
        GamebaseCore.INSTANCE.initialize(activity, new GamebaseConfiguration("app", "1.0", "GG"), (info, e) -> errors.add(e));
        assertEquals(32, errors.get(0).getCode());
        // After the failure, neither the initialized state nor a launching status is left behind.
        assertFalse(GamebaseCore.INSTANCE.isInitialized());
        assertNull(GamebaseCore.INSTANCE.getLaunchingStatus());
    }
}
