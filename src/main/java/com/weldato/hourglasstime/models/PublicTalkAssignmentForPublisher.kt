/*
 * Serializable record of one public talk assignment, holding its id plus a speaker, talk and
 * congregation that may each be null.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class PublicTalkAssignmentForPublisher(
    val id: Int,
    val speaker: DelegateUser?,
    val publicTalk: PublicTalk?,
    val congregation: RedactedCongregation?,
)
