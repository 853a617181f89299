/*
 * Implements ReportsRepository by passing each call to the matching HourglassApi method inside
 * asyncOpFlowOnIO, with a lazily injected dispatcher provider. Arguments go through unchanged,
 * except the YearMonth for the aux summary, which is split into year and month numbers. Koin
 * registers the class as a single instance bound to ReportsRepository.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.APSummary
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FutureAP
import com.weldato.hourglasstime.models.MissingReport
import com.weldato.hourglasstime.models.RegularPioneerSummary
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent.inject

@Single([ReportsRepository::class])
class ReportsRepositoryImpl: ReportsRepository {
  /**
   * Both fields are resolved by Koin on first access rather than at construction.
   */
  private val dispatcher: CoroutineDispatcherProvider by inject(CoroutineDispatcherProvider::class.java)
  private val client: HourglassApi by inject(HourglassApi::class.java)

  override fun getRegularPioneerSummary(userId: Int): Flow<AsyncWork<List<RegularPioneerSummary>>> =
      asyncOpFlowOnIO(dispatcher) {client.getRegularPioneerSummary(userId) }
  override fun getRegularPioneerSummary(): Flow<AsyncWork<List<RegularPioneerSummary>>> =
      asyncOpFlowOnIO(dispatcher) {client.getRegularPioneerSummary() }
  override fun getMissing(): Flow<AsyncWork<MissingReport>> =
      asyncOpFlowOnIO(dispatcher) { client.getMissing() }
  override fun getAuxPioneerSummary(month: YearMonth): Flow<AsyncWork<APSummary>> =
      asyncOpFlowOnIO(dispatcher) { client.getAuxPioneerSummary(month.year, month.monthValue) }

  /**
   * Add and delete both send the whole FutureAP object, and their Unit result means success
   * carries no data.
   */
  override fun addFutureAP(futureAP: FutureAP): Flow<AsyncWork<Unit>> =
      asyncOpFlowOnIO(dispatcher) { client.addFutureAP(futureAP)}
  override fun deleteFutureAP(futureAP: FutureAP): Flow<AsyncWork<Unit>> =
      asyncOpFlowOnIO(dispatcher) { client.deleteFutureAP(futureAP)}
}
