package com.weldato.hourglasstime.models.secure

/**
 * Implemented by models with SecureProperty fields, which are encrypted or decrypted with e2eIv.
 */
interface Secure {
    /**
     * Initialization Vector for Encryption/Decryption of properties annotated with [@SecureProperty][SecureProperty].
     * */
    val e2eIv: String?
}
