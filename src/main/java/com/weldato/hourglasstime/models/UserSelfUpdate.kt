/*
 * Pairs a user with an optional address, which defaults to null when omitted.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class UserSelfUpdate(val user: User, val address: Address? = null)
