/*
 * Wraps payment-intent creation in a Flow of AsyncWork: the request goes unchanged to the injected
 * HourglassApi client inside asyncOpFlowOnIO, together with the injected dispatcher provider.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGStripePaymentIntentRequest
import com.weldato.hourglasstime.models.HGStripePaymentIntentResponse
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent.inject

/**
 * Koin registers this class as a single instance bound to PaymentRepository, so callers ask for
 * the interface.
 */
@Single([PaymentRepository::class])
class PaymentRepositoryImpl: PaymentRepository {
  /**
   * Koin resolves this lazily on first access, which happens when createPaymentIntent builds its
   * flow.
   */
  private val dispatcher: CoroutineDispatcherProvider by inject(CoroutineDispatcherProvider::class.java)
  private val client: HourglassApi by inject(HourglassApi::class.java)

  override fun createPaymentIntent(request: HGStripePaymentIntentRequest): Flow<AsyncWork<HGStripePaymentIntentResponse>> =
      asyncOpFlowOnIO(dispatcher) {
        client.createPaymentIntent(request)
      }

}
