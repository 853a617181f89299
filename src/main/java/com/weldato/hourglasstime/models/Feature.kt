/*
 * Parcelable, serializable enum of features where each constant's serial name equals its feature
 * string, so renaming one means changing both.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
enum class Feature(val feature: String) : Parcelable {
    @SerialName("scheduling")
    Scheduling("scheduling"),

    @SerialName("new_feature")
    NewFeature("new_feature"),

    @SerialName("unknown")
    Unknown("unknown")
}
