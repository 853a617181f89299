/*
 * Declares the report reads and the FutureAP add and delete operations, each exposed as a Flow of
 * AsyncWork.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.APSummary
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FutureAP
import com.weldato.hourglasstime.models.MissingReport
import com.weldato.hourglasstime.models.RegularPioneerSummary
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow

interface ReportsRepository {
   fun getRegularPioneerSummary(userId: Int): Flow<AsyncWork<List<RegularPioneerSummary>>>
   /**
    * The overloads differ only in the userId; the implementation forwards each to the client
    * overload of the same shape.
    */
   fun getRegularPioneerSummary(): Flow<AsyncWork<List<RegularPioneerSummary>>>

   fun getMissing(): Flow<AsyncWork<MissingReport>>
   fun getAuxPioneerSummary(month: YearMonth): Flow<AsyncWork<APSummary>>
   fun addFutureAP(futureAP: FutureAP): Flow<AsyncWork<Unit>>
   fun deleteFutureAP(futureAP: FutureAP): Flow<AsyncWork<Unit>>
}
