package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * A donation of amount whole units of currency, an ISO code such as "USD".
 */
@Serializable
data class HGStripePaymentIntentRequest(
    val amount: Int,
    val currency: String
)
