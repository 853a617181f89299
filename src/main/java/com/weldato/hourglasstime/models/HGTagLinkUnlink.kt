/*
 * Serializable payload holding two HGTagLink lists, one under link and one under unlink.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class HGTagLinkUnlink(
    val link: List<HGTagLink>,
    val unlink: List<HGTagLink>
)
