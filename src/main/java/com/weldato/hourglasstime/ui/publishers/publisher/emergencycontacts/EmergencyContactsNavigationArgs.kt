package com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts

/**
 * The navigation arguments of EmergencyContactsScreen: whose emergency contacts are shown.
 */
data class EmergencyContactsNavigationArgs(
    val userId: Int,
)
