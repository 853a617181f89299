/*
 * Serializes TerritoryAddress through the generic SecureSerializer, bound to its class.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.models.secure.serializers.SecureSerializer

class TerritoryAddressSerializer: SecureSerializer<TerritoryAddress>(TerritoryAddress::class)
