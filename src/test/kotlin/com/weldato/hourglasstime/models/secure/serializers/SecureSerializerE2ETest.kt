/*
 * Round-trips a record with one encrypted field through SecureSerializer, both with and without
 * the congregation key. The test wraps a fresh AES key under a master password with PBKDF2 and
 * AESWrap and unwraps it through passwordAttempt. serializerWithKey starts a new Koin container
 * holding that key and then builds the serializer. The two tests check three things: the marked
 * field leaves only in encrypted form and comes back intact, a keyless serializer cannot read it,
 * and a wrong password yields no key.
 */
package com.weldato.hourglasstime.models.secure.serializers

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.E2eKey
import com.weldato.hourglasstime.models.NameFormat
import com.weldato.hourglasstime.models.secure.Secure
import com.weldato.hourglasstime.passwordAttempt
import com.weldato.hourglasstime.repository.SecureRepository
import java.security.Key
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.annotation.Config

/**
 * Serializable test record whose notes field is marked for encryption; e2eIv is serialized as
 * e2e_iv, one of the three keys the encoded JSON is checked to have.
 */
data class SecureNote(
    val id: Int,
    @SecureProperty val notes: String?,
    @SerialName("e2e_iv") override val e2eIv: String? = null,
) : Secure

/**
 * The congregation key is wrapped with a master password, as the back end stores it; the app
 * unwraps it with E2EHelper and SecureSerializer encrypts and decrypts the marked field with it.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SecureSerializerE2ETest {
    /**
     * A fresh 256-bit AES key is generated for each test instance.
     */
    private val congregationKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
    private val e2eKey = wrap(congregationKey, "correct horse battery")

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun securePropertyTravelsEncryptedUnderTheUnwrappedKey() {
        // passwordAttempt returns the unwrapped key, or null when the password does not fit.
        val key = passwordAttempt(e2eKey, "correct horse battery")
        assertNotNull(key)
        val serializer = serializerWithKey(key)

        val json = Json.encodeToString(serializer, SecureNote(7, "Gate code 4711"))
        val fields = Json.parseToJsonElement(json).jsonObject
        // In the encoded output, the marked field appears as e2e_notes next to its IV, and no
        // plain notes key is written.
        assertEquals(setOf("id", "e2e_notes", "e2e_iv"), fields.keys)
        assertFalse(json.contains("4711"))

        // Decoding with the same serializer restores both the plain id and the decrypted notes.
        val read = Json.decodeFromString(serializer, json)
        assertEquals(7, read.id)
        assertEquals("Gate code 4711", read.notes)

        // Without a key the encrypted field can't be read, and a new value is written in plain text.
        val keyless = serializerWithKey(null)
        assertNull(Json.decodeFromString(keyless, json).notes)
        assertTrue(Json.encodeToString(keyless, SecureNote(8, "plain")).contains("\"notes\":\"plain\""))
    }

    @Test
    fun wrongMasterPasswordIsRefused() {
        assertNull(passwordAttempt(e2eKey, "wrong password"))
    }

    private fun serializerWithKey(key: Key?): SecureSerializer<SecureNote> {
        // A container may still be running from an earlier call in the same test; startKoin would
        // fail on top of it.
        stopKoin()
        startKoin {
            modules(module {
                single<SecureRepository> {
                    object : SecureRepository {
                        override val e2eKeyAsFlow = MutableStateFlow(key)
                        override val e2eKeyValue: Key? = key
                        override fun updateE2eKey(e2eKey: Key) = Unit
                        override fun updateNameFormat(nameFormat: NameFormat) = Unit
                    }
                }
            })
        }
        // The unconfined scope takes the key over before the constructor returns.
        return SecureSerializer(SecureNote::class, CoroutineScope(Dispatchers.Unconfined))
    }

    /**
     * Derives a 256-bit key-encryption key from the password with PBKDF2-HMAC-SHA256 over 100000
     * iterations and a fixed 16-byte salt, then wraps the key with AESWrap. It returns both values
     * Base64-encoded inside an E2eKey, the form passwordAttempt reads.
     */
    private fun wrap(key: Key, password: String): E2eKey {
        val salt = ByteArray(16) { it.toByte() }
        val kek = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 100000, 256)).encoded
        val cipher = Cipher.getInstance("AESWrap").apply { init(Cipher.WRAP_MODE, SecretKeySpec(kek, "AES")) }
        val b64 = Base64.getEncoder()
        return E2eKey(1, b64.encodeToString(cipher.wrap(key)), b64.encodeToString(salt), null, null, null)
    }
}
