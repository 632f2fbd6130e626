package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * How push notifications are shown: also while the game is in the foreground, with a badge, with
 * a sound.
 */
class GamebaseNotificationOptions(
    val foregroundEnabled: Boolean,
    val badgeEnabled: Boolean,
    val soundEnabled: Boolean
) : ValueObject()
