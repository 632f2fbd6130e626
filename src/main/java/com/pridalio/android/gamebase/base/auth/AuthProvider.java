package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration;
import com.pridalio.android.gamebase.authprovider.ProviderCredentials;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * An IdP adapter: signs the user in to one identity provider and hands the credential on.
 */
public interface AuthProvider {
    /**
     * Failures are not thrown: they are kept for getInitializeResult.
     */
    void initialize(Context applicationContext, AuthProviderConfiguration authProviderConfiguration);

    /**
     * Null when initialize succeeded.
     */
    GamebaseException getInitializeResult();

    String getAdapterVersion();

    String getProviderName();

    AuthProviderProfile getProfile();

    String getUserId();

    String getAccessToken();

    /**
     * Logged out while the adapter holds no IdP user.
     */
    default boolean isLoggedOut() {
        // Adapters that keep a user id after sign-in without holding a session override this, as
        // the guest adapter does.
        return getUserId() == null;
    }

    default boolean isSupported() {
        return true;
    }

    /**
     * Whether this IdP's sign-in goes before the others; none does unless it says so.
     */
    default boolean isPriorityAuth() {
        // Adapters answer true only by overriding this.
        return false;
    }

    /**
     * Exactly one LoginCallback overload reports the outcome.
     */
    void login(Activity activity, AuthProviderConfiguration authProviderConfiguration, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);

    void withdraw(Activity activity, WithdrawCallback callback);

    /**
     * Gets the result of an activity that this adapter's sign-in started; adapters that start none
     * leave it empty.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * One of the three overloads is called once per login: signed in, cancelled (with the data
     * that came with it) or failed.
     */
    interface LoginCallback {
        void onComplete(ProviderCredentials credential, AuthProviderProfile profile);

        void onComplete(Intent data);

        void onComplete(GamebaseException error);
    }

    interface LogoutCallback {
        void onLogout();
    }

    interface WithdrawCallback {
        void onWithdraw();
    }
}
