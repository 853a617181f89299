/*
 * Holds one user record for kotlinx.serialization, where SerialName maps lowercase JSON keys such
 * as firstname and cellphone onto camel-case properties.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the nullable properties accept JSON null; id, the first and last names, publicTalks and out
 * must hold values or decoding fails.
 */
@Serializable
data class RedactedUser(
    val id: Int,
    @SerialName("firstname")
    val firstName: String,
    @SerialName("lastname")
    val lastName: String,
    @SerialName("middlename")
    val middleName: String?,
    val suffix: String?,
    val appt: String?,
    val email: String?,
    @SerialName("cellphone")
    val cellPhone: String?,
    @SerialName("homephone")
    val homePhone: String?,
    @SerialName("otherphone")
    val otherPhone: String?,
    val congregation: RedactedCongregation?,
    @SerialName("public_talks")
    val publicTalks: List<PublicTalk>,
    val out: Boolean
)
