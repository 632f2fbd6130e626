// Stand-in for the gateway's short-term ticket service: answers "issueShortTermTicket" with a new ticket, kept in memory with its user, purpose and expiry.
package gateway;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Each request {userId, purpose, expiresIn (seconds)} gets a ticket of its own.
 */
public class TicketApi {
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
            JSONObject parameters = request.getJSONObject("parameters");
            String ticket = UUID.randomUUID().toString();
            long expiresAt = System.currentTimeMillis() + parameters.optLong("expiresIn") * 1000;
            tickets.put(ticket, new Ticket(parameters.getString("userId"), parameters.getString("purpose"), expiresAt));
            return GatewayServer.Reply.success(new JSONObject().put("ticket", ticket));
        });
    }

    /** The ticket as issued, or null for a ticket never issued or expired. */
    public Ticket find(String ticket) {
        Ticket issued = tickets.get(ticket);
        return issued == null || issued.expiresAtMillis < System.currentTimeMillis() ? null : issued;
    }
}
