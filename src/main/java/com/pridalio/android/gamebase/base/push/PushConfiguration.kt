package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The user's push agreement, advertising-push agreement and night-time advertising-push agreement.
 */
class PushConfiguration(
    val pushEnabled: Boolean,
    val adAgreement: Boolean,
    val adAgreementNight: Boolean
) : ValueObject()
