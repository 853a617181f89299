/*
 * Wraps one UserIds value, which serialization reads and writes under the key "user", and is also
 * Parcelable.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class MissingInactive(
    @SerialName("user")
    val userIds: UserIds,
) : Parcelable
