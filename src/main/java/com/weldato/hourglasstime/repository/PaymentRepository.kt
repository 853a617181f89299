/*
 * Payment contract: a single call turns a Stripe payment-intent request into a flow of AsyncWork
 * wrapping the intent response.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGStripePaymentIntentRequest
import com.weldato.hourglasstime.models.HGStripePaymentIntentResponse
import kotlinx.coroutines.flow.Flow

interface PaymentRepository {
    fun createPaymentIntent(request: HGStripePaymentIntentRequest): Flow<AsyncWork<HGStripePaymentIntentResponse>>
}
