/*
 * Serializable set of four scheduling flags; only myAvailability is nullable, defaulting to false
 * when omitted.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class WhoamiPublicWitnessingSettings(
    val openScheduling: Boolean,
    val everyoneScheduleAnyone: Boolean,
    val havePrivilege: Boolean,
    val myAvailability: Boolean? = false
)
