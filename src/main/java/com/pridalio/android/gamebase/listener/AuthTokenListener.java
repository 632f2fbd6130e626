package com.pridalio.android.gamebase.listener;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Told each time the user's token changes: after a login (with the provider and its third IdP code)
 * and after a logout or withdrawal (an empty token and a null provider).
 */
public interface AuthTokenListener extends AuthListener {
    /**
     * A null providerName tells a logout or withdrawal apart from a login.
     */
    void onTokenChanged(AuthToken authToken, @Nullable String providerName, @Nullable String thirdIdPCode);
}
