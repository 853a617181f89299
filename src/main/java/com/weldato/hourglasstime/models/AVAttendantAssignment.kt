/*
 * One assignment record that kotlinx.serialization can encode and that @Parcelize makes writable
 * to an Android Parcel; only id is non-null.
 */
package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class AVAttendantAssignment(
    val id: Int,
    val type: AVAttendantAssignmentType?,
    val assignee: Int?,
    val date: String?,
    val label: String?
) : Parcelable
