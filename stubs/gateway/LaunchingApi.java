// Stand-in for the gateway's launching service: answers "getLaunching" with the launching info kept in memory for each app id.
package gateway;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The launching info of an app is what a test or the example puts here; a request for an app id
 * that has none fails.
 */
public class LaunchingApi {
    /** The result code for an app id that has no launching info. */
    public static final int UNKNOWN_APP = 404;

    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();

    public LaunchingApi(GatewayServer server) {
        server.on("getLaunching", request -> {
            JSONObject launching = apps.get(request.optString("appId"));
            return launching == null
                    ? GatewayServer.Reply.failure(UNKNOWN_APP, "Unknown app id: " + request.optString("appId"))
                    : GatewayServer.Reply.success(launching);
        });
    }

    /** Sets what "getLaunching" answers for the app id; later changes to the object show in later answers. */
    public void putApp(String appId, JSONObject launching) {
        apps.put(appId, launching);
    }
}
