package com.pridalio.android.gamebase.auth

/**
 * The authorization protocol an IdP credential was obtained with, sent by name in idPInfo. No
 * adapter in this SDK sets one, so it has no constants.
 */
enum class AuthorizationProtocolType
