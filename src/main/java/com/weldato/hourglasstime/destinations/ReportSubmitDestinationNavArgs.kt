/*
 * Holds the seven typed arguments of the report submit destination, with defaults matching its
 * declarations.
 */
package com.weldato.hourglasstime.destinations

data class ReportSubmitDestinationNavArgs(
    val userId: Int? = 0,
    val month: String? = null,
    val year: String? = null,
    val minutes: String? = null,
    val studies: String? = null,
    val remarks: String? = null,
    val isDeepLink: Boolean = false
)
