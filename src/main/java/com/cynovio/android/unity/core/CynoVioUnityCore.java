/*
 * Registers the core Unity bridge actions with UnityActionRegistry, then tries to start the
 * optional logger and IAP modules by calling a static "initialize" method on each named class
 * through reflection. If a module class is absent or its start-up throws, only a warning is
 * logged, and the core actions stay registered.
 */
package com.cynovio.android.unity.core;

import android.app.Activity;

import com.cynovio.android.unity.core.actions.GetUserIdCoreAction;
import com.cynovio.android.unity.core.actions.InitializeCoreAction;
import com.cynovio.android.unity.core.actions.IsDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.cynovio.android.unity.core.actions.SetUserIdCoreAction;
import com.cynovio.android.util.Reflect;

class CynoVioUnityCore {

    private static final String TAG = CynoVioUnityCore.class.getSimpleName();

    /**
     * Class names are kept as strings and reached only by reflection, so this class needs no
     * compile-time dependency on the optional modules.
     */
    private static final String NHN_CLOUD_UNITY_LOGGER_CLASS = "com.cynovio.android.unity.logger.CynoVioUnityLogger";
    private static final String NHN_CLOUD_UNITY_IAP_CLASS = "com.cynovio.android.unity.iap.CynoVioUnityIap";

    static void initialize(Activity activity) {
        // core
        UnityActionRegistry.registerAction(new InitializeCoreAction(activity));
        // Only the initialize action needs the activity; the other core actions are built without
        // arguments.
        UnityActionRegistry.registerAction(new GetUserIdCoreAction());
        UnityActionRegistry.registerAction(new SetUserIdCoreAction());
        UnityActionRegistry.registerAction(new IsDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetOptionalPoliciesCoreAction());

        // optional modules, loaded by reflection
        CynoVioUnityCore.initialize(NHN_CLOUD_UNITY_LOGGER_CLASS);
        CynoVioUnityCore.initialize(NHN_CLOUD_UNITY_IAP_CLASS);
    }

    /**
     * Catches every Exception from the reflective call, whether the class is missing or its
     * initialize fails, so one absent module cannot stop the next from loading.
     */
    private static void initialize(String clazzName) {
        try {
            Reflect.invokeStatic(clazzName, "initialize");
        } catch (Exception e) {
            UnityLog.w(TAG, String.format("Fail to load %s class. If you want to use a module that includes this class, check your dependencies. (caused by %s)", clazzName, e.getClass().getName()));
        }
    }

}
