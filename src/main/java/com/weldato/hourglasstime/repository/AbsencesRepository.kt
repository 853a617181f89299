/*
 * Sets out how absences are loaded, saved and deleted, each operation reporting its progress as a
 * Flow of AsyncWork states.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork

import kotlinx.coroutines.flow.Flow

interface AbsencesRepository {
    fun getAbsences(force: Boolean = false): Flow<AsyncWork<List<Absence>>>
    fun saveAbsence(absence: Absence): Flow<AsyncWork<Absence>>
    fun deleteAbsence(absence: Absence): Flow<AsyncWork<Unit>>
}
