package com.pridalio.android.gamebase.auth.ticket.data

/**
 * A short-term ticket asked for a user, for a purpose, valid for expiresIn.
 */
data class ShortTermsTicketRequestInfo(val userId: String, val purpose: String, val expiresIn: Int)
