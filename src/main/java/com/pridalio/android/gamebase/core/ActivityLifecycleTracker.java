/*
 * Tracks whether the app has any started activity and tells one optional listener when the app
 * moves between foreground and background. A single static counter is raised in onActivityStarted
 * and lowered in onActivityStopped, and the foreground and background queries read that same
 * counter. startTracking must be called once with the Application before the counter or the
 * listener callbacks reflect anything. The listener can be set before or after tracking starts,
 * because the callbacks read the static field each time they fire.
 */
package com.pridalio.android.gamebase.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {
    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * Flips to true on the first startTracking call and never back, so the callbacks are
     * registered at most once per process.
     */
    @NonNull
    private static AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * Number of activities between onActivityStarted and onActivityStopped; the value 0 means
     * background.
     */
    @NonNull
    private static AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Single shared listener; setListener replaces it, and null means transitions are only logged.
     */
    @Nullable
    private static TrackerListener listener;

    public interface TrackerListener {
        void onEnterForeground();
        void onEnterBackground();
    }

    /**
     * Treats zero and below as background, so it stays the exact inverse of isInForeground.
     */
    public static boolean isInBackground() {
        return activityCount.get() <= 0;
    }

    public static boolean isInForeground() {
        return activityCount.get() > 0;
    }

    public static void setListener(@Nullable TrackerListener listener) {
        ActivityLifecycleTracker.listener = listener;
    }

    public static void startTracking(@NonNull Application app) {
        // Only the caller that moves the flag from false to true registers; any later call, even
        // with another Application, just logs and returns.
        if (!registered.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.");
            return;
        }

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d(TAG, "onActivityCreated: "+ activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "onActivityStarted: "+ activity.toString());
                // getAndIncrement returns the old value, so 0 means this is the first visible
                // activity: 0 becomes 1 and onEnterForeground fires, while 1 becomes 2 and nothing
                // fires.
                int count = activityCount.getAndIncrement();
                if (count == 0) {
                    Logger.d(TAG, "onEnterForeground");
                    if (listener != null) {
                        listener.onEnterForeground();
                    }
                }
                Logger.d(TAG, "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "onActivityResumed: "+ activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "onActivityPaused: "+ activity.toString());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "onActivityStopped: "+ activity.toString());
                // decrementAndGet returns the new value, so a stop that takes 1 to 0 fires
                // onEnterBackground.
                int count = activityCount.decrementAndGet();
                if (count <= 0) {
                    // Clamps to 0 when a stop arrives for an activity that was never counted, e.g.
                    // one started before tracking began: 0 becomes -1, is reset to 0, and the
                    // background callback fires again.
                    activityCount.set(0);

                    Logger.d(TAG, "onEnterBackground");
                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }
                Logger.d(TAG, "Activity count: "+ activityCount.get());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d(TAG, "onActivitySaveInstanceState: "+ activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d(TAG, "onActivityDestroyed: "+ activity.toString());
            }
        });
    }
}
