/*
 * Country record decoded by kotlinx.serialization, carrying its date, name and address formats and
 * paper size.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keeps the short JSON keys while properties use readable names.
 */
@Serializable
data class Country(
    val id: Int,
    val code: String,
    val name: String,
    @SerialName("datefmt") val dateFormat: String,
    @SerialName("namefmt") val nameFormat: NameFormat,
    @SerialName("addrfmt") val addressFormat: String,
    @SerialName("paper_size") val paperSize: String
)
