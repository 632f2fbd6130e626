package com.pridalio.android.gamebase.base.push

/**
 * What GamebaseCore hands the push module: the push app key from launching, the configured push
 * type and the zone type.
 */
class GamebaseToastPushInitSettings(val appKey: String, val pushType: String, val zoneType: String)
