package com.weldato.hourglasstime.repository.model

import kotlinx.serialization.Serializable

/**
 * Country state data structure.
 * abbr: name abbreviated, if present
 * fullname: full name of the country state
 **/
@Serializable
data class HGCountryState (val abbr: String? = null, val fullname: String)
