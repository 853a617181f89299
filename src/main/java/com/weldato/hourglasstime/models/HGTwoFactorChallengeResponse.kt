package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * The code the user typed for a pending two-factor token.
 */
@Serializable
data class HGTwoFactorChallengeResponse(
    val token: String,
    val code: String
)
