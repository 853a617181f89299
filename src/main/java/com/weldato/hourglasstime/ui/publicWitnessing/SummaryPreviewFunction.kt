/*
 * Wraps getSummaryPreview in a singleton implementing the two-argument function type, so it can be
 * passed wherever such a function is expected.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSummary

import java.time.LocalDateTime

/**
 * Function reference wrapper around getSummaryPreview.
 */
internal object SummaryPreviewFunction: (PublicWitnessingLocation, LocalDateTime) -> PublicWitnessingSummary {
    override fun invoke(location: PublicWitnessingLocation, dateTime: LocalDateTime): PublicWitnessingSummary {
        // Delegates straight through with no extra logic.
        return getSummaryPreview(location, dateTime)
    }
}
