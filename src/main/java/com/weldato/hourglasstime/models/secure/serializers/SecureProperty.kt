package com.weldato.hourglasstime.models.secure.serializers

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Specifies properties to be Encrypted/Decrypted.
 *
 * Set the Initialization Vector (IV) key in [Secure.e2eIv]
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class SecureProperty()
