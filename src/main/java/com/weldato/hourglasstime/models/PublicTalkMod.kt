/*
 * Parcelable enum of public talk kinds, decoded through PublicTalkModSerializer, which receives
 * None as its default entry.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable(with = PublicTalkModSerializer::class)
enum class PublicTalkMod : Parcelable {
    TBD, CO, Other, Stream, None;
}
