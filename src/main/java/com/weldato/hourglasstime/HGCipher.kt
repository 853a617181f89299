/*
 * Pairs an AES key with the GCM spec used to initialize each encrypting Cipher.
 */
package com.weldato.hourglasstime

import java.security.Key
import javax.crypto.spec.GCMParameterSpec

data class HGCipher(val key: Key, val iv: GCMParameterSpec)
