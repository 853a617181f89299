/*
 * Record linking one id to two user ids; it is both Parcelable and serializable.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Delegate(
    val id: Int,
    @SerialName("users_id") val usersId: Int,
    @SerialName("delegateuser_id") val delegateUserId: Int
) : Parcelable
