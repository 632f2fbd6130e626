package com.pridalio.android.gamebase.auth.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The ban of a user, the "ban" object of a failed login reply:
 * {"userId", "beginDate", "endDate" (epoch ms), "message", "csInfo", "csUrl"}.
 */
public class BanInfo extends ValueObject {
    private String userId;
    private long beginDate;
    private long endDate;
    private String message;
    private String csInfo;
    private String csUrl;

    /**
     * Null when the error carries no ban.
     */
    @Nullable
    public static BanInfo from(GamebaseException exception) {
        // The ban travels as JSON text in the error's "ban" extra. Only the extra's presence is
        // checked here; its text is parsed as given.
        String json = exception.getExtra("ban");
        return json == null ? null : fromJson(json, BanInfo.class);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Epoch milliseconds, like endDate.
     */
    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getMessage() {
        return message;
    }

    public String getCsInfo() {
        return csInfo;
    }

    public String getCsUrl() {
        return csUrl;
    }
}
