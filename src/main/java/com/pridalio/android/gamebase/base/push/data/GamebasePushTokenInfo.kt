package com.pridalio.android.gamebase.base.push.data

/**
 * This device's push token as the push server holds it.
 */
class GamebasePushTokenInfo(val pushType: String, val token: String)
