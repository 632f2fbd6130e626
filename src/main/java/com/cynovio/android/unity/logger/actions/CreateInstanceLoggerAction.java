/*
 * Handles a Unity request on the create URI for a project key. It reads an optional settings name
 * from the JSON payload and stores a new logger for that key in InstanceLoggerManager, replacing
 * any earlier logger for the key. It then answers with a reply built from the request.
 */
package com.cynovio.android.unity.logger.actions;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.InstanceLoggerManager;
import com.cynovio.android.unity.logger.InstanceLoggerSettingsSelector;

import org.json.JSONObject;

/** Creates the instance logger of {projectKey}, with the settings named by the optional "settings". */
public class CreateInstanceLoggerAction extends UnityAction {

    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/{projectKey}/create");

    private static final String SETTINGS_KEY = "settings";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // With no payload the selector gets null; optString gives an empty string when the payload
        // has no "settings" key.
        String settings = null == payload ? null : payload.optString(SETTINGS_KEY);
        InstanceLoggerManager.getInstance().createLogger(request.getPathVariable("projectKey"),
                                                        InstanceLoggerSettingsSelector.getSettings(settings));
        return NativeMessage.newBuilder(request).build();
    }
}
