/*
 * Serializable location record ordered by name alone, so sorting locations arranges them
 * alphabetically.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * Model for user's congregation public witnessing locations
 */
@Serializable
data class PublicWitnessingLocation (
    val id: Int,
    val congregationId: Int? = null,
    val congregationName: String? = null,
    val name: String,
    val notes: String
) : Comparable<PublicWitnessingLocation> {
    override fun compareTo(other: PublicWitnessingLocation): Int {
        // String.compareTo is case-sensitive, and locations with equal names compare as 0 even
        // when their ids differ.
        return this.name.compareTo(other.name)
    }
}
