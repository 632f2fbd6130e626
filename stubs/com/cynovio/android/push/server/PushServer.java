// Stand-in for the push server: serves the push token and user tag REST API over TLS from tokens and tag sets kept in memory.
package com.cynovio.android.push.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers /push/v2.3/appkeys/{appKey}/tokens[/{token}?pushType=] and
 * /push/v2.3/appkeys/{appKey}/uids/{userId}/tag-ids[?tagIds=a,b] for the app keys it is given, with
 * {"header":{"isSuccessful","resultCode","resultMessage"}} plus "token" or "tagIds" where asked.
 * A token it doesn't hold gives result code 40401; an unknown app key or path gives HTTP 404.
 */
public class PushServer {
    private static final int NOT_FOUND = 40401;

    private final Set<String> appKeys;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Set<String>> userTags = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    public PushServer(String... appKeys) {
        this.appKeys = new HashSet<>(Arrays.asList(appKeys));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    /**
     * Listens on 127.0.0.1, on a free port, speaking TLS through the given server socket factory.
     */
    public void start(SSLSocketFactory tls) throws IOException {
        server.useHttps(tls, false);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public int getPort() {
        return server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        if (path.size() < 5 || !path.subList(0, 3).equals(Arrays.asList("push", "v2.3", "appkeys"))
                || !appKeys.contains(path.get(3))) {
            return new MockResponse().setResponseCode(404);
        }
        String appKey = path.get(3);
        String method = request.getMethod();
        if (path.get(4).equals("tokens")) {
            if (path.size() == 5 && method.equals("POST")) {
                JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                tokens.put(appKey + "/" + body.get("token").getAsString(), body);
                return result(0, "SUCCESS", null, null);
            }
            if (path.size() == 6) {
                String key = appKey + "/" + path.get(5);
                JsonObject held = tokens.get(key);
                if (held == null || !held.get("pushType").getAsString().equals(url.queryParameter("pushType"))) {
                    return result(NOT_FOUND, "Token not found", null, null);
                }
                if (method.equals("GET")) {
                    return result(0, "SUCCESS", "token", held);
                }
                if (method.equals("DELETE")) {
                    tokens.remove(key);
                    return result(0, "SUCCESS", null, null);
                }
            }
        } else if (path.size() == 7 && path.get(4).equals("uids") && path.get(6).equals("tag-ids")) {
            Set<String> tags = userTags.computeIfAbsent(appKey + "/" + path.get(5), k -> new TreeSet<>());
            switch (method) {
                case "GET":
                    JsonArray tagIds = new JsonArray();
                    tags.forEach(tagIds::add);
                    return result(0, "SUCCESS", "tagIds", tagIds);
                case "PUT":
                    tags.clear();
                    // fall through: PUT replaces the set with the body's tags
                case "POST":
                    for (JsonElement tag : JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject()
                            .getAsJsonArray("tagIds")) {
                        tags.add(tag.getAsString());
                    }
                    return result(0, "SUCCESS", null, null);
                case "DELETE":
                    String removed = url.queryParameter("tagIds");
                    if (removed == null) {
                        tags.clear();
                    } else {
                        tags.removeAll(Arrays.asList(removed.split(",")));
                    }
                    return result(0, "SUCCESS", null, null);
                default:
                    break;
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse result(int resultCode, String resultMessage, String name, JsonElement value) {
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", resultCode == 0);
        header.addProperty("resultCode", resultCode);
        header.addProperty("resultMessage", resultMessage);
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        if (name != null) {
            reply.add(name, value);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }
}
