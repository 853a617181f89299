package com.weldato.hourglasstime.models

import androidx.annotation.StringRes

import com.weldato.hourglasstime.R

import kotlinx.serialization.Serializable

@Serializable(with = EventTypeSerializer::class)
enum class EventType {
    CircuitAssembly,
    COVisit,
    Convention,
    MidweekMemorial,
    WeekendMemorial,
    Custom,
    /**
     * EventTypeSerializer decodes unmatched strings to this constant.
     */
    Unknown;

    @StringRes
    fun resourceId(): Int {
        return when (this) {
            CircuitAssembly -> R.string.schedules_events_circuit_assembly
            COVisit -> R.string.schedules_events_co_visit
            Convention -> R.string.schedules_events_regional_convention
            // Midweek and weekend memorials share one label.
            MidweekMemorial, WeekendMemorial -> R.string.schedules_events_memorial
            Custom -> R.string.schedules_events_title // TODO: What to do here? Maybe skip if there is a custom name and if not, show "Custom"
            // Unknown reuses the general unknown text instead of having its own label.
            Unknown -> R.string.general_unknown_error
        }
    }
}
