package com.weldato.hourglasstime.models.secure.serializers

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Marks a class whose @[SecureProperty] properties are only decrypted.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SecureDecryptOnly()
