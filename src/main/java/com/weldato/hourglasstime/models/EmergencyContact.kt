/*
 * Emergency contact record with a numeric id and optional name, address, email, phone and comment
 * strings, carrying an e2eIv through the Secure interface.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.models.secure.Secure

import kotlinx.serialization.Serializable

/**
 * Serialization goes through EmergencyContactSerializer instead of a generated serializer.
 */
@Serializable(with = EmergencyContactSerializer::class)
data class EmergencyContact(
    val id: Int,
    // Encrypted values
    val name: String? = null,
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postalCode: String? = null,
    val country: String? = null,
    val email: String? = null,
    val cellPhone: String? = null,
    val homePhone: String? = null,
    val otherPhone: String? = null,
    val comments: String? = null,
    override val e2eIv: String? = null
) : Secure
