/*
 * Holds a user together with a list of year-months as one value.
 */
package com.weldato.hourglasstime.ui.congregation.reports.models

import com.weldato.hourglasstime.models.User
import java.time.YearMonth

data class MissingUserMonths(
    val user: User,
    val months: List<YearMonth>
)
