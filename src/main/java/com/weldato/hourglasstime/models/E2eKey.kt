/*
 * A record that can be serialized and parceled, holding a wrapped key with its salt, an optional
 * fingerprint and optional last-update details.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class E2eKey(
    val id: Int,
    val wrappedKey: String,
    val salt: String,
    val fingerprint: String?,
    val updatedAt: String?,
    val updatedBy: Int?,
) : Parcelable
