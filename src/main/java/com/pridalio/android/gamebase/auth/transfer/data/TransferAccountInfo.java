package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The transfer account of a user, the reply to its query, issue and renewal:
 * {"accountId", "accountPassword"}. Another device logs in as this user with them.
 */
public class TransferAccountInfo extends ValueObject {
    private String accountId;
    /**
     * With the id, this lets another device log in as the user.
     */
    private String accountPassword;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
