/*
 * Serializable, parcelable value pairing a counsel point's number with its title.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class CounselPoint(val number: Int, val title: String): Parcelable
