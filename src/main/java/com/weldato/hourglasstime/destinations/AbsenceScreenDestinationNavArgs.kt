/*
 * Holds the single required Absence, destructured by the destination's Content.
 */
package com.weldato.hourglasstime.destinations

import com.weldato.hourglasstime.models.Absence

data class AbsenceScreenDestinationNavArgs(
    val absence: Absence,
)
