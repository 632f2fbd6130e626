// Stand-in for the gateway's short-term ticket service: answers "issueShortTermTicket" with a new ticket, kept in memory with its user, purpose and expiry.
package gateway;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Each request {userId, purpose, expiresIn (seconds)} gets a ticket of its own; a request without a
 * userId or purpose fails.
 */
public class TicketApi {
    /** The result code for a request that lacks its userId or purpose. */
    public static final int INVALID_PARAMETER = 400;

    /** What a ticket was issued for. */
    public static final class Ticket {
        public final String userId;
        public final String purpose;
        public final long expiresAtMillis;

        Ticket(String userId, String purpose, long expiresAtMillis) {
            this.userId = userId;
            this.purpose = purpose;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();

    public TicketApi(GatewayServer server) {
        server.on("issueShortTermTicket", request -> {
            JSONObject parameters = request.optJSONObject("parameters");
            String userId = parameters == null ? "" : parameters.optString("userId");
            String purpose = parameters == null ? "" : parameters.optString("purpose");
            if (userId.isEmpty() || purpose.isEmpty()) {
                return GatewayServer.Reply.failure(INVALID_PARAMETER, "userId and purpose are required");
            }
            String ticket = UUID.randomUUID().toString();
            long expiresAt = System.currentTimeMillis() + parameters.optLong("expiresIn") * 1000;
            tickets.put(ticket, new Ticket(userId, purpose, expiresAt));
            return GatewayServer.Reply.success(new JSONObject().put("ticket", ticket));
        });
    }

    /** The ticket as issued, or null for a ticket never issued or expired. */
    public Ticket find(String ticket) {
        Ticket issued = tickets.get(ticket);
        return issued == null || issued.expiresAtMillis < System.currentTimeMillis() ? null : issued;
    }
}
