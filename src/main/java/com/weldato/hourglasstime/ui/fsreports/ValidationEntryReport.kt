/*
 * Holds one report entry's parsed time and its per-field error flags, and combines them into one
 * validity check.
 */
package com.weldato.hourglasstime.ui.fsreports

internal data class ValidationEntryReport(
    val time: Int?,
    val isPlacementsError: Boolean = false,
    val isVideoShowingsError: Boolean = false,
    val isTimeError: Boolean = false,
    val isReturnVisitsError: Boolean = false,
    val isStudiesError: Boolean = false,
    val isCreditsError: Boolean = false,
    val isRemarksError: Boolean = false
) {
    /**
     * True only when every flag is false and time is non-null, so a null time alone makes the
     * entry invalid even when isTimeError is false.
     */
    val isValid: Boolean
        get() = !isPlacementsError && !isVideoShowingsError && time != null
                && !isTimeError && !isReturnVisitsError && !isStudiesError && !isCreditsError && !isRemarksError
}
