package com.pridalio.android.gamebase.auth.facebook

import com.pridalio.android.gamebase.base.auth.AuthProvider

/**
 * Reflection finds this object and create() by name, so renaming either fails only at run time.
 */
internal object AuthProviderFactory {

    /**
     * Loaded by AuthProviderManager through reflection for the IdP code "facebook".
     *
     * @return a new, uninitialized adapter
     */
    @JvmStatic
    fun create(): AuthProvider {
        return AuthFacebook()
    }
}
