package com.weldato.hourglasstime.repository.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Country data structure.
 * code: abbreviated identifier used for coded references to this
 *   entry.
 * locname: full name of the country.
 **/
@Parcelize
@Serializable
data class HGWorldLocale (
    val code: String,
    val locname: String,
): Parcelable
