/*
 * Hooks DelegateUser into the generic secure serializer by passing its class.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.models.secure.serializers.SecureSerializer

class DelegateUserSerializer : SecureSerializer<DelegateUser>(DelegateUser::class)
