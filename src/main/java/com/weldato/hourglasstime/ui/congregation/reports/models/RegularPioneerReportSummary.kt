/*
 * Pairs a name string with a RegularPioneerSummary as one value that kotlinx.serialization can
 * encode and decode.
 */
package com.weldato.hourglasstime.ui.congregation.reports.models

import com.weldato.hourglasstime.models.RegularPioneerSummary
import kotlinx.serialization.Serializable

@Serializable
data class RegularPioneerReportSummary(
    val regularPioneerName: String,
    val regularPioneerSummary: RegularPioneerSummary
)
