/*
 * Song number and title, usable with both kotlinx serialization and Android parcels.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class Song(val number: Int, val title: String): Parcelable
