/*
 * Carries the arguments for the public witnessing detail screen: a location, a month and an
 * optional schedule list that defaults to null.
 */
package com.weldato.hourglasstime.destinations

import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import java.time.YearMonth

data class PublicWitnessingDetailScreenDestinationNavArgs(
    val location: PublicWitnessingLocation,
    val month: YearMonth,
    val onlySchedules: ArrayList<PublicWitnessingSchedule>? = null
)
