/*
 * Serializes User by handing the User class to SecureSerializer.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.models.secure.serializers.SecureSerializer

class UserSerializer: SecureSerializer<User>(User::class)
