package com.weldato.hourglasstime.models

/**
 * The months of a report, in calendar order; value is the month number, 1 for Jan.
 */
enum class ReportMonth {
    Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec;

    val value: Int get() = ordinal + 1
}
