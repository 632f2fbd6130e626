// Stand-in for the gateway's auth service: users, their IdP accounts, Gamebase tokens, bans, withdrawals and transfer accounts kept in memory, built up by the requests themselves.
package gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.facebook.AccessToken;
import com.google.android.gms.games.GamesSignInClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IdP account is its idPCode and the IdP's user id, which the Facebook and Play Games stand-ins
 * answer for the access token or server auth code they issued; a token or code no IdP stand-in
 * issued (the guest's device id, a credential's own token) stands for its account itself. The first
 * login with an account makes a new user holding it. Each login issues a new Gamebase access
 * token; the requests about a user must carry one of that user's live tokens.
 */
public class AuthApi {
    public static final int BANNED = 7;
    public static final int MAPPED_TO_OTHER_USER = 3302;
    public static final int INVALID_TOKEN = 401;
    public static final int WRONG_TRANSFER_ACCOUNT = 403;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;

    /** Grace period of a temporary withdrawal. */
    public static final long GRACE_PERIOD_MS = 7L * 24 * 60 * 60 * 1000;

    private static final class User {
        final String userId;
        final List<String> accounts = new ArrayList<>();
        JSONObject ban;
        long gracePeriodDate;
        String transferId;
        String transferPassword;

        User(String userId) {
            this.userId = userId;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    /** IdP account ("idPCode idPUserId") to the id of the user holding it. */
    private final Map<String, String> owners = new HashMap<>();
    /** Live Gamebase access token to user id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Forcing mapping key to the IdP account it lets the mapping take. */
    private final Map<String, String> forcingKeys = new HashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(1);

    public AuthApi(GatewayServer server) {
        server.on("idPLogin", this::idPLogin);
        server.on("tokenLogin", this::tokenLogin);
        server.on("logout", this::logout);
        server.on("addMapping", this::addMapping);
        server.on("removeMapping", this::removeMapping);
        server.on("withdraw", request -> withUser(request, user -> {
            for (String account : user.accounts) {
                owners.remove(account);
            }
            tokens.values().removeIf(user.userId::equals);
            users.remove(user.userId);
            return GatewayServer.Reply.success(new JSONObject());
        }));
        server.on("requestTemporaryWithdrawal", request -> withUser(request, user -> {
            if (user.gracePeriodDate == 0) {
                user.gracePeriodDate = System.currentTimeMillis() + GRACE_PERIOD_MS;
            }
            return GatewayServer.Reply.success(new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
        }));
        server.on("cancelTemporaryWithdrawal", request -> withUser(request, user -> {
            if (user.gracePeriodDate == 0) {
                return GatewayServer.Reply.failure(NOT_FOUND, "No temporary withdrawal to cancel");
            }
            user.gracePeriodDate = 0;
            return GatewayServer.Reply.success(new JSONObject());
        }));
        server.on("queryTransferAccount", request -> withUser(request, user -> user.transferId == null
                ? GatewayServer.Reply.failure(NOT_FOUND, "No transfer account issued")
                : GatewayServer.Reply.success(new JSONObject().put("accountId", user.transferId))));
        server.on("issueTransferAccount", request -> withUser(request, user -> user.transferId != null
                ? GatewayServer.Reply.failure(CONFLICT, "A transfer account is already issued")
                : setTransferAccount(user, null, null)));
        server.on("renewTransferAccount", request -> withUser(request, user -> {
            JSONObject payload = payload(request);
            return setTransferAccount(user, payload.optString("accountId", null), payload.optString("accountPassword", null));
        }));
        server.on("transferAccountWithIdPLogin", this::transferAccountWithIdPLogin);
    }

    /** Bans the user until endDate (epoch ms): their logins fail with BANNED and the ban. */
    public synchronized void ban(String userId, String message, long endDate) throws JSONException {
        users.get(userId).ban = new JSONObject().put("userId", userId).put("beginDate", System.currentTimeMillis())
                .put("endDate", endDate).put("message", message);
    }

    /** The user whose live Gamebase access token this is, or null. */
    public synchronized String userIdOf(String accessToken) {
        return accessToken == null ? null : tokens.get(accessToken);
    }

    /** The user holding the IdP account (the idPCode and the token the IdP gave), or null. */
    public synchronized String ownerOf(String idPCode, String idPAccessToken) {
        return owners.get(account(idPCode, idPAccessToken));
    }

    /** Whether the user has a temporary withdrawal pending. */
    public synchronized boolean isWithdrawalPending(String userId) {
        User user = users.get(userId);
        return user != null && user.gracePeriodDate != 0;
    }

    private interface UserAction {
        GatewayServer.Reply apply(User user) throws JSONException;
    }

    /** Runs the action for the request's parameter userId, when its access token is that user's. */
    private synchronized GatewayServer.Reply withUser(JSONObject request, UserAction action) throws JSONException {
        String userId = request.optJSONObject("parameters") == null ? null : request.getJSONObject("parameters").optString("userId", null);
        String token = request.getJSONObject("headers").optString("X-TCGB-Access-Token", null);
        User user = userId == null ? null : users.get(userId);
        if (user == null || !userId.equals(tokens.get(token))) {
            return GatewayServer.Reply.failure(INVALID_TOKEN, "Invalid access token for user " + userId);
        }
        return action.apply(user);
    }

    private synchronized GatewayServer.Reply idPLogin(JSONObject request) throws JSONException {
        String account = account(payload(request).getJSONObject("idPInfo"));
        String userId = owners.get(account);
        if (userId == null) {
            userId = newUser(account).userId;
        }
        return login(users.get(userId));
    }

    /** Logs in with a live Gamebase access token, the idPInfo's accessToken; the old token is retired. */
    private synchronized GatewayServer.Reply tokenLogin(JSONObject request) throws JSONException {
        String token = payload(request).getJSONObject("idPInfo").optString("accessToken");
        String userId = tokens.get(token);
        if (userId == null) {
            return GatewayServer.Reply.failure(INVALID_TOKEN, "Invalid or expired access token");
        }
        GatewayServer.Reply reply = login(users.get(userId));
        if (reply.successful) {
            tokens.remove(token);
        }
        return reply;
    }

    private GatewayServer.Reply logout(JSONObject request) throws JSONException {
        return withUser(request, user -> {
            tokens.remove(request.getJSONObject("headers").getString("X-TCGB-Access-Token"));
            return GatewayServer.Reply.success(new JSONObject());
        });
    }

    /**
     * Takes the IdP account for the user. One held by another user is refused with a ticket
     * (a forcing key and a new token of its owner), unless the request forces with that key;
     * a ticket's request names only the idPCode, its key names the account.
     */
    private GatewayServer.Reply addMapping(JSONObject request) throws JSONException {
        return withUser(request, user -> {
            JSONObject parameters = request.getJSONObject("parameters");
            JSONObject idPInfo = payload(request).getJSONObject("idPInfo");
            String key = parameters.optBoolean("forcing") ? parameters.optString("forcingMappingKey", null) : null;
            String account = idPInfo.has("accessToken") || idPInfo.has("authorizationCode")
                    ? account(idPInfo) : forcingKeys.get(key);
            if (account == null || !account.startsWith(idPInfo.getString("idPCode") + " ")) {
                return GatewayServer.Reply.failure(NOT_FOUND, "Unknown IdP account");
            }
            User owner = users.get(owners.get(account));
            if (owner != null && owner != user) {
                if (key == null) {
                    String newKey = UUID.randomUUID().toString();
                    forcingKeys.put(newKey, account);
                    JSONObject ticket = new JSONObject().put("idPCode", idPInfo.getString("idPCode"))
                            .put("forcingMappingKey", newKey).put("accessToken", newToken(owner));
                    return new GatewayServer.Reply(false, MAPPED_TO_OTHER_USER, "Mapped to another user",
                            new JSONObject().put("forcingMappingTicket", ticket));
                }
                if (!account.equals(forcingKeys.remove(key))) {
                    return GatewayServer.Reply.failure(CONFLICT, "The forcing mapping key is not for this IdP account");
                }
                owner.accounts.remove(account);
            }
            if (owner != user) {
                user.accounts.add(account);
                owners.put(account, user.userId);
            }
            return GatewayServer.Reply.success(authToken(user, request.getJSONObject("headers").getString("X-TCGB-Access-Token")));
        });
    }

    private GatewayServer.Reply removeMapping(JSONObject request) throws JSONException {
        return withUser(request, user -> {
            String prefix = request.getJSONObject("parameters").getString("idPCode") + " ";
            List<String> removed = new ArrayList<>();
            for (String account : user.accounts) {
                if (account.startsWith(prefix)) {
                    removed.add(account);
                }
            }
            if (removed.isEmpty()) {
                return GatewayServer.Reply.failure(NOT_FOUND, "No mapping of " + prefix.trim());
            }
            user.accounts.removeAll(removed);
            owners.keySet().removeAll(removed);
            return GatewayServer.Reply.success(authToken(user, request.getJSONObject("headers").getString("X-TCGB-Access-Token")));
        });
    }

    private GatewayServer.Reply setTransferAccount(User user, String accountId, String accountPassword) throws JSONException {
        if (accountId == null) {
            accountId = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            accountPassword = UUID.randomUUID().toString().substring(0, 12);
        }
        for (User other : users.values()) {
            if (other != user && accountId.equals(other.transferId)) {
                return GatewayServer.Reply.failure(CONFLICT, "Transfer account id in use");
            }
        }
        user.transferId = accountId;
        user.transferPassword = accountPassword;
        return GatewayServer.Reply.success(new JSONObject().put("accountId", accountId).put("accountPassword", accountPassword));
    }

    /**
     * Logs this device's IdP account in as the user holding the transfer account; the IdP account
     * moves to that user and the transfer account is used up.
     */
    private synchronized GatewayServer.Reply transferAccountWithIdPLogin(JSONObject request) throws JSONException {
        JSONObject payload = payload(request);
        JSONObject transfer = payload.getJSONObject("account");
        String accountId = transfer.optString("accountId", null);
        String password = transfer.optString("accountPassword", null);
        User user = null;
        for (User candidate : users.values()) {
            if (accountId != null && accountId.equals(candidate.transferId) && candidate.transferPassword.equals(password)) {
                user = candidate;
            }
        }
        if (user == null) {
            return GatewayServer.Reply.failure(WRONG_TRANSFER_ACCOUNT, "Wrong transfer account id or password");
        }
        String account = account(payload.getJSONObject("idPInfo"));
        User oldOwner = users.get(owners.get(account));
        if (oldOwner != null) {
            oldOwner.accounts.remove(account);
        }
        user.accounts.add(account);
        owners.put(account, user.userId);
        user.transferId = null;
        user.transferPassword = null;
        return login(user);
    }

    private GatewayServer.Reply login(User user) throws JSONException {
        if (user.ban != null && user.ban.getLong("endDate") > System.currentTimeMillis()) {
            return new GatewayServer.Reply(false, BANNED, "Banned user", new JSONObject().put("ban", user.ban));
        }
        return GatewayServer.Reply.success(authToken(user, newToken(user)));
    }

    private User newUser(String account) {
        User user = new User("user-" + nextUser.getAndIncrement());
        users.put(user.userId, user);
        user.accounts.add(account);
        owners.put(account, user.userId);
        return user;
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userId);
        return token;
    }

    private static JSONObject authToken(User user, String accessToken) throws JSONException {
        JSONArray authList = new JSONArray();
        for (String account : user.accounts) {
            authList.put(new JSONObject().put("idPCode", account.substring(0, account.indexOf(' '))));
        }
        return new JSONObject()
                .put("token", new JSONObject().put("accessToken", accessToken))
                .put("member", new JSONObject().put("userId", user.userId).put("authList", authList));
    }

    private static String account(JSONObject idPInfo) throws JSONException {
        return account(idPInfo.getString("idPCode"), idPInfo.optString("accessToken", idPInfo.optString("authorizationCode")));
    }

    private static String account(String idPCode, String idPAccessToken) {
        String idPUserId = "facebook".equals(idPCode) ? AccessToken.userIdOf(idPAccessToken)
                : "gpgs_v2".equals(idPCode) ? GamesSignInClient.playerIdOf(idPAccessToken) : null;
        return idPCode + " " + (idPUserId != null ? idPUserId : idPAccessToken);
    }

    private static JSONObject payload(JSONObject request) throws JSONException {
        String payload = request.optString("payload");
        return payload.isEmpty() ? new JSONObject() : new JSONObject(payload);
    }
}
