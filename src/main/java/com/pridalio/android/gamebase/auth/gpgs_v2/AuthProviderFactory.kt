package com.pridalio.android.gamebase.auth.gpgs_v2

import com.pridalio.android.gamebase.base.auth.AuthProvider

internal object AuthProviderFactory {

    /**
     * 확장 모듈 생성 시 필요한 인스턴스 생성 처리를 하는 메소드.
     *
     * @return 확장 모듈 인스턴스
     */
    @JvmStatic
    fun create(): AuthProvider {
        // This returns a new, uninitialized instance on every call.
        return AuthGpgsV2()
    }
}
