package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * The created payment intent; its client secret opens Stripe's payment sheet.
 */
@Serializable
data class HGStripePaymentIntentResponse(
    val clientSecret: String
)
