package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * The server's answer to an invite request: the link that signs the invited user in.
 */
@Serializable
data class Invite(
    val url: String
)
