package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Event

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow

interface EventsRepository {
    /**
     * Cached per language group; force fetches the range again.
     */
    fun getEvents(langGroupId: Int, startDate: LocalDate, endDate: LocalDate, force: Boolean = false): Flow<AsyncWork<List<Event>>>
}
