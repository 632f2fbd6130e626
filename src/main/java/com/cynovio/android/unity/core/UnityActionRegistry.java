/*
 * Keeps the Unity actions in registration order. dispatch gives each request to the first action
 * whose template matches and answers NOT_FOUND_ACTION otherwise.
 */
package com.cynovio.android.unity.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityActionRegistry {

    /**
     * CopyOnWriteArrayList lets registerAction add while another thread iterates in dispatch.
     * Duplicates are kept, and of two equal templates only the earlier one ever runs.
     */
    private static final List<UnityAction> ACTIONS = new CopyOnWriteArrayList<>();

    private UnityActionRegistry() {
    }

    public static void registerAction(UnityAction action) {
        ACTIONS.add(action);
    }

    /** Runs the first registered action whose uri template matches the request's uri. */
    static NativeMessage dispatch(CynoVioUnityRequest request) {
        for (UnityAction action : ACTIONS) {
            Map<String, String> pathVariables = action.getUri().match(request.getUri());
            if (pathVariables != null) {
                // Set before the action runs, so the action can read its variables through
                // getPathVariable.
                request.setPathVariables(pathVariables);
                return action.action(request);
            }
        }
        return NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.NOT_FOUND_ACTION.getCode())
                .setResultMessage("No action for uri " + request.getUri())
                .build();
    }
}
