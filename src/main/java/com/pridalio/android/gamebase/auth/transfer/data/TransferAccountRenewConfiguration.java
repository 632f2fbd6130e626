package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How to renew a transfer account: automatically (the server makes a new id and password) or
 * manually with the id and password given.
 */
public class TransferAccountRenewConfiguration extends ValueObject {
    private final String accountId;
    private final String accountPassword;

    /**
     * Private, so the only ways in are the two factories. Both values null mark an automatic
     * renewal.
     */
    private TransferAccountRenewConfiguration(String accountId, String accountPassword) {
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    public static TransferAccountRenewConfiguration newAutoRenewConfiguration() {
        return new TransferAccountRenewConfiguration(null, null);
    }

    /**
     * Nothing is checked here; a null id and password would look the same as an automatic renewal.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        return new TransferAccountRenewConfiguration(accountId, accountPassword);
    }

    /**
     * Null for an automatic renewal.
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Null for an automatic renewal, like the id.
     */
    public String getAccountPassword() {
        return accountPassword;
    }
}
