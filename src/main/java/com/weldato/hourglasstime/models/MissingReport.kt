/*
 * Pairs the missing users with inactive data, and can be serialized with kotlinx or passed between
 * Android components as a Parcelable.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class MissingReport(
    val missing: List<MissingUser>,
    val inactive: MissingInactive
) : Parcelable
