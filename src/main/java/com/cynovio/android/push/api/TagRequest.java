package com.cynovio.android.push.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * A user's tag ids, for the user tag calls of {@link PushApiClient}.
 */
public class TagRequest {
    private final String userId;
    /**
     * Held as given, not copied, so later changes to the set change the body.
     */
    private final Set<String> tagIds;

    /**
     * @param tagIds the tags to add, set or remove; null when only reading the user's tags
     */
    public TagRequest(String userId, Set<String> tagIds) {
        this.userId = userId;
        this.tagIds = tagIds;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getTagIds() {
        return tagIds;
    }

    /**
     * @return {"tagIds":[...]}, or null when there are no tag ids to send
     */
    public JSONObject getJsonBody() {
        // A null set sends no body at all, while an empty set sends {"tagIds":[]}.
        if (tagIds == null) {
            return null;
        }
        try {
            // The array follows the set's iteration order.
            return new JSONObject().put("tagIds", new JSONArray(tagIds));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "TagRequest{userId=" + userId + ", tagIds=" + tagIds + "}";
    }
}
