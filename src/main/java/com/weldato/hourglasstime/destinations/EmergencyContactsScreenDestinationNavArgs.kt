/*
 * Carries the one integer that the emergency contacts route needs.
 */
package com.weldato.hourglasstime.destinations

data class EmergencyContactsScreenDestinationNavArgs(
 val userId: Int
)
