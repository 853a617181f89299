/*
 * Binds EmergencyContact to the generic SecureSerializer by its class reference.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.models.secure.serializers.SecureSerializer

class EmergencyContactSerializer : SecureSerializer<EmergencyContact>(
    EmergencyContact::class
)
