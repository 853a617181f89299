/*
 * Serializable payload pairing a list of delegate users with a list of redacted congregations.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class PublicWitnessingAllUsers(
    val users: List<DelegateUser>,
    val congregations: List<RedactedCongregation>,
)
