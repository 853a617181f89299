package com.weldato.hourglasstime.models

/**
 * READY: a report entered for its month and not yet submitted.
 */
enum class ReportStatus {
    READY
}
