/*
 * Nullable assignments-screen arguments whose defaults mirror those declared on the route.
 */
package com.weldato.hourglasstime.destinations

data class AssignmentsDestinationNavArgs(
    val userId: Int? = null,
    val refreshCache: Boolean? = false,
)
