/*
 * Decrypts and encrypts text fields with AES-GCM, using a key that is itself recovered from a
 * password. passwordAttempt decodes the Base64 wrapped key and salt of an E2eKey and hands them to
 * unwrapKey. The recovered key then goes either to getDecryptCipher, whose Cipher feeds
 * decryptText, or to getHGCipher, whose key and GCM spec let encryptText build a new encrypting
 * Cipher on each call. getEncryptRandomIv supplies the Base64 IV string that both builders decode.
 */
package com.weldato.hourglasstime

import android.util.Base64
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.weldato.hourglasstime.models.E2eKey
import io.ktor.util.encodeBase64
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

fun passwordAttempt(e2eKey: E2eKey, password: String): Key? {
    return try {
        val wrappedKeyBytes = Base64.decode(e2eKey.wrappedKey, Base64.DEFAULT)
        val salt = Base64.decode(e2eKey.salt, Base64.DEFAULT)
        unwrapKey(password, wrappedKeyBytes, salt)
    } catch (t: Throwable) {
        null
    }
}

// Derives an AES key from the password with PBKDF2 and uses it to unwrap the stored key.
@Throws(
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    InvalidKeySpecException::class,
    NoSuchPaddingException::class
)
fun unwrapKey(password: String, wrappedKey: ByteArray, salt: ByteArray): Key {
    val passwordChars = password.toCharArray()

    // Derives 256 bits, a 32-byte AES key, over 100000 iterations; the salt and iteration count
    // must match those used when the key was wrapped, or unwrapping fails.
    val pbKeySpec = PBEKeySpec(passwordChars, salt, 100000, 256)

    val secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
    val keyBytes = secretKeyFactory.generateSecret(pbKeySpec).encoded
    val keySpec = SecretKeySpec(keyBytes, "AES")

    // AES key wrap carries an integrity check, so a wrong derived key makes unwrap throw instead
    // of yielding a wrong key.
    val cipher = Cipher.getInstance("AESWrap")
    cipher.init(Cipher.UNWRAP_MODE, keySpec)

    return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY)
}

fun getDecryptCipher(key: Key, ivB64: String): Cipher {
    val iv = Base64.decode(ivB64, Base64.DEFAULT)

    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // Uses a 128-bit tag and only the first 12 decoded IV bytes; a decoded IV shorter than 12
    // bytes makes this constructor throw.
    val gcmSpec = GCMParameterSpec(128, iv, 0, 12)
    cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec)
    // doFinal resets the cipher to this initialized state, so decryptText can be called many times
    // on the returned cipher.
    return cipher
}

fun getEncryptRandomIv(): String {
    val iv = ByteArray(12)
    SecureRandom().nextBytes(iv)
    // 12 bytes encode to exactly 16 Base64 characters with no padding.
    return iv.encodeBase64()
}

fun getHGCipher(key: Key, ivB64: String): HGCipher {
    val iv = Base64.decode(ivB64, Base64.DEFAULT)
    return HGCipher(key, GCMParameterSpec(128, iv, 0, 12))
}

/**
 * A null input returns null without logging; a decode or authentication failure logs failureLog if
 * given, records the exception and returns null.
 */
fun Cipher.decryptText(itemB64: String?, failureLog: String? = null): String? {
    return try {
        itemB64?.let {
            val item = Base64.decode(it, Base64.DEFAULT)
            String(doFinal(item))
        }
    } catch (t: Throwable) {
        if (failureLog != null) FirebaseCrashlytics.getInstance().log(failureLog)
        FirebaseCrashlytics.getInstance().recordException(t)
        null
    }
}

fun HGCipher.encryptText(content: String?): String? {
    // Null, empty and whitespace-only content are never encrypted and yield null.
    if (content == null || content.isBlank())
        return null

    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, key, iv)

    // Kotlin encodes as UTF-8 here, matching the UTF-8 String(bytes) used in decryptText.
    val ciphertext = cipher.doFinal(content.toByteArray())
    return ciphertext.encodeBase64()
}
