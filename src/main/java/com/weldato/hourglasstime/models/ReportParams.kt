/*
 * Collects the string keys for report values in one place.
 */
package com.weldato.hourglasstime.models

object ReportParams {

    const val MINUTES = "minutes"
    const val REMARKS = "remarks"
    const val STUDIES = "studies"
    const val MONTH = "month"
    const val YEAR = "year"

}
