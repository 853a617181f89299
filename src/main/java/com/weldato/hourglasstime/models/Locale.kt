/*
 * Serializable value pairing a numeric id with a code, name and symbol.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class Locale(val id: Int, val code: String, val name: String, val symbol: String)
