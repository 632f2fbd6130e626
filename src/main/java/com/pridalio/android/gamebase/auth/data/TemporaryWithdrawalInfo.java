package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The reply to a temporary withdrawal request: {"gracePeriodDate"} (epoch ms), when the
 * withdrawal becomes final unless it is cancelled.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    private long gracePeriodDate;

    public long getGracePeriodDate() {
        // Epoch milliseconds. Subtracting System.currentTimeMillis() gives the time left to
        // cancel.
        return gracePeriodDate;
    }
}
