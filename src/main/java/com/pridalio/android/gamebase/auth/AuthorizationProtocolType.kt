package com.pridalio.android.gamebase.auth

/**
 * The authorization protocol an IdP credential was obtained with; sent by name in idPInfo. The
 * IdP adapters that use one name their own constants; none in this SDK does.
 */
enum class AuthorizationProtocolType
