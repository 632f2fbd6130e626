/*
 * The first three calls act on a logged-in user, named by a nullable user id and access token, and
 * answer with a TransferAccountInfo. transferAccountWithIdPLogin instead takes the account's id
 * and password with an IdP login and answers with an AuthToken. Each call has its own callback
 * type, with a non-null value on success and a nullable one on failure.
 */
package com.pridalio.android.gamebase.transfer

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The Gamebase server's side of account transfer: the logged-in user's transfer account (an id and
 * password) is queried, issued or renewed; another device logs in with it. Callbacks run on the
 * main thread.
 */
interface TransferManager {
    /**
     * Reads the user's existing transfer account; TransferManagerImpl sends it as
     * queryTransferAccount.
     */
    fun askTransferAccount(userId: String?, accessToken: String?, callback: AskTransferCallback)

    fun requestTransferAccount(userId: String?, accessToken: String?, callback: RequestTransferCallback)

    /**
     * Null fields in the configuration are left out of the request.
     */
    fun renewTransferAccount(userId: String?, accessToken: String?, configuration: TransferAccountRenewConfiguration, callback: RenewTransferCallback)

    fun transferAccountWithIdPLogin(accountId: String, accountPassword: String, configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: TransferLoginCallback)

    interface AskTransferCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo)
        fun onFailure(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException)
    }

    interface RequestTransferCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo)
        fun onFailure(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException)
    }

    interface RenewTransferCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo)
        fun onFailure(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException)
    }

    interface TransferLoginCallback {
        fun onSuccess(authToken: AuthToken)
        /**
         * TransferManagerImpl passes null here on every failure.
         */
        fun onFailure(authToken: AuthToken?, exception: GamebaseException)
    }
}
