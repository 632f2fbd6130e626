// Stand-in for the Facebook SDK's GraphRequest: the "me" request answered from the local user's record (id and name) instead of the Graph API.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                callback.onCompleted(response.getJsonObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        // A token other than the current one is refused here, while the Graph API answers for any
        // valid token of its user.
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(new FacebookException("An active access token must be used to query information about the current user.")));
        }
        // Only the requested fields that the local user has.
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", accessToken.getUserId());
                        break;
                    case "name":
                        me.put("name", "Local user " + accessToken.getUserId());
                        break;
                    // Fields other than id and name are dropped silently here, whereas the Graph
                    // API returns them or an error.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(new FacebookException(e.getMessage())));
        }
        return new GraphResponse(me, null);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
