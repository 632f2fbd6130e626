package com.pridalio.android.gamebase.auth.mapping.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What an addMapping refused because the IdP account belongs to another user carries, the
 * "forcingMappingTicket" object of that reply: the IdP code, the key that lets the mapping be
 * forced, and the other user's Gamebase access token (for changeLogin).
 */
public class ForcingMappingTicket extends ValueObject {
    /**
     * Public fields, filled only by parsing the ticket's JSON.
     */
    public String idPCode;
    public String forcingMappingKey;
    public String accessToken;

    /**
     * Null when the error carries no ticket.
     */
    @Nullable
    public static ForcingMappingTicket from(GamebaseException exception) {
        // The ticket travels as JSON text in the error's "forcingMappingTicket" extra. Only its
        // presence is checked here.
        String json = exception.getExtra("forcingMappingTicket");
        return json == null ? null : fromJson(json, ForcingMappingTicket.class);
    }
}
