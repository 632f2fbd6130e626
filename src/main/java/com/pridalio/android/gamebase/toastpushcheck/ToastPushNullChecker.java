/*
 * Guards each push call before handing it to a GamebaseToastPush instance: every method checks its
 * arguments and then the API object for null, and stops at the first null it finds instead of
 * calling through. Asynchronous methods report failures through their callback with a
 * GamebaseError under DOMAIN, using code 3 with an appended message for a null argument and code 1
 * for a null API object. The query methods log and stop on a null callback, while the register
 * methods skip the report and, once every other check passes, pass the null callback on.
 * getNotificationOptions is synchronous, so it logs and returns null instead.
 */
package com.pridalio.android.gamebase.toastpushcheck;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

/**
 * ToastPush를 사용하는 파트에서 사용하는 오브젝트가 null인지 여부 체크하는 클래스
 */
public class ToastPushNullChecker {
    private static final String TAG = "GamebaseToastPushNullChecker";
    /**
     * Error domain given to every GamebaseError created in this class.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker";

    /**
     * @see GamebaseToastPush#queryTokenInfo(Activity, GamebaseDataCallback)
     */
    public static void queryTokenInfo(GamebaseToastPush toastPushApi, Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        // The callback is checked first because every later failure is reported through it;
        // without one there is nowhere to report, so only a warning is logged.
        if(null == callback) {
            Logger.w(TAG, "queryTokenInfo() failed : callback is null");
            return;
        }

        if(null == activity) {
            // Activity is checked before the API object, so when both are null the caller gets the
            // code 3 error, not code 1; the value passed is null.
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "queryTokenInfo() failed : activity is null"));
            return;
        }

        if (toastPushApi == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 1));
            return;
        }

        toastPushApi.queryTokenInfo(activity, callback);
    }


    /**
     * @see GamebaseToastPush#getNotificationOptions(Context)
     */
    public static GamebaseNotificationOptions getNotificationOptions(GamebaseToastPush toastPushApi, Context context) {
        // Both failure cases return null, and only the log line shows which check failed.
        if(null == context) {
            Logger.w(TAG, "getNotificationOptions() failed : context is null");
            return null;
        }

        if (toastPushApi == null) {
            Logger.w(TAG, "getNotificationOptions() failed : NOT_INITIALIZED");
            return null;
        }

        // An Activity is replaced by its application context, so the API object never receives the
        // Activity itself.
        if(context instanceof Activity) {
            context = context.getApplicationContext();
        }

        return toastPushApi.getNotificationOptions(context);
    }

    /**
     * @see GamebaseToastPush#queryNotificationAllowed(Context, GamebaseDataCallback)
     */
    public static void queryNotificationAllowed(GamebaseToastPush toastPushApi, Context context, GamebaseDataCallback<Boolean> callback) {
        if(null == callback) {
            Logger.w(TAG, "queryNotificationAllowed() failed : callback is null");
            return;
        }

        if(null == context) {
            // Failures here pass false rather than null as the value, so callers receive a plain
            // not-allowed answer together with the error.
            callback.onCallback(false, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "queryNotificationAllowed() failed : context is null"));
            return;
        }

        if (toastPushApi == null) {
            callback.onCallback(false, GamebaseError.newError(DOMAIN, 1));
            return;
        }

        toastPushApi.queryNotificationAllowed(context, callback);
    }

    /**
     * @see GamebaseToastPush#queryPush(Activity, GamebaseDataCallback)
     */
    public static void queryPushConfiguration(GamebaseToastPush toastPushApi, Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        // Same check order as queryTokenInfo: callback, then activity, then API; failures deliver
        // a null PushConfiguration.
        if(null == callback) {
            Logger.w(TAG, "queryPush() failed : callback is null");
            return;
        }

        if(null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "queryPush() failed : activity is null"));
            return;
        }

        if (toastPushApi == null) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 1));
            return;
        }

        toastPushApi.queryPush(activity, callback);
    }

    /**
     * @see GamebaseToastPush#registerPush(Activity, PushConfiguration, GamebaseNotificationOptions, GamebaseCallback)
     */
    public static void registerPush(GamebaseToastPush toastPushApi, Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
        // The callback is optional in both register methods: each failed check reports only when
        // it is non-null, and a null callback reaches the API unchanged when all checks pass.
        if(null == activity) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "registerPush() failed : activity is null"));
            }
            return;
        }

        if(null == pushConfiguration) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "registerPush() failed : pushConfiguration is null"));
            }
            return;
        }

        if (toastPushApi == null) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newError(DOMAIN, 1));
            }
            return;
        }

        // Passes null notification options; registerPushWithOptions is the variant that supplies
        // them.
        toastPushApi.registerPush(activity, pushConfiguration, null, callback);
    }

    /**
     * @see GamebaseToastPush#registerPush(Activity, PushConfiguration, GamebaseNotificationOptions, GamebaseCallback)
     */
    public static void registerPushWithOptions(GamebaseToastPush toastPushApi, Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
        if (null == activity) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "registerPush() failed : activity is null"));
            }
            return;
        }

        if (null == pushConfiguration) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "registerPush() failed : pushConfiguration is null"));
            }
            return;
        }

        // Same checks and order as registerPush, with notificationOptions also required and
        // checked after pushConfiguration; its messages still name registerPush().
        if (null == notificationOptions) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "registerPush() failed : notificationOptions is null"));
            }
            return;
        }

        if (toastPushApi == null) {
            if(null != callback) {
                callback.onCallback(GamebaseError.newError(DOMAIN, 1));
            }
            return;
        }
        toastPushApi.registerPush(activity, pushConfiguration, notificationOptions, callback);
    }
}
