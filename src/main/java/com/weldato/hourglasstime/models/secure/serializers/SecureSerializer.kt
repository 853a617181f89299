/*
 * Serializes `Secure` subclasses by reflecting over their primary constructor and encrypting
 * properties marked `SecureProperty` with a key taken from `SecureRepository`. The descriptor
 * lists every non-transient constructor property, and each secure property gets an extra
 * "e2e_"-prefixed string element beside it. A collector started at construction copies each key
 * emission into a state flow, and both directions read that snapshot at call time. `serialize`
 * makes one random IV per value, writes it in place of the "e2e_iv" property and stores secure
 * values as ciphertext. `deserialize` decodes every element into a map by name, rebuilds a decrypt
 * cipher from that IV and calls the constructor by parameter.
 */
package com.weldato.hourglasstime.models.secure.serializers

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.decryptText
import com.weldato.hourglasstime.encryptText
import com.weldato.hourglasstime.getDecryptCipher
import com.weldato.hourglasstime.getEncryptRandomIv
import com.weldato.hourglasstime.getHGCipher
import com.weldato.hourglasstime.models.MapPoint
import com.weldato.hourglasstime.models.secure.Secure
import com.weldato.hourglasstime.repository.SecureRepository
import java.security.Key
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent.inject
import timber.log.Timber

open class SecureSerializer<T: Secure>(
    private val dataClass: KClass<T>,
    @InjectedParam injectedScope: CoroutineScope? = null
): KSerializer<T> {
    /**
     * Resolved lazily through Koin, and only read when no scope was injected, because the `?:`
     * below skips `dispatcher.io()` otherwise.
     */
    private val dispatcher: CoroutineDispatcherProvider by inject(CoroutineDispatcherProvider::class.java)

    private val scope = injectedScope ?: CoroutineScope(dispatcher.io())

    /**
     * Serial name of the property that carries the IV; `serialize` writes the generated IV here
     * instead of the property's own value.
     */
    private val secureAttr = "e2e_iv"
    /**
     * Joined with a secure property's serial name, so a property serialized as "note" gets its
     * ciphertext under "e2e_note".
     */
    private val secureAttrPrefix = "e2e_"
    private val secureRepo: SecureRepository by inject(SecureRepository::class.java)
    /**
     * Stays null until the repository flow first emits, so values handled before that take the
     * plaintext path in both directions.
     */
    private val e2eKeyState = MutableStateFlow<Key?>(null)

    init {
        // Starts collection while the object is being built, so the key arrives asynchronously
        // after construction returns.
        listenForNewApiKeys()
    }

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(dataClass.simpleName!!) {
        for (parameter in dataClass.primaryConstructor!!.parameters) {
            // `first` throws if a constructor parameter has no declared member property of the
            // same name.
            val property = dataClass.declaredMemberProperties.first { it.name == parameter.name }
            if (property.annotations.any { it is Transient }) continue
            val parameterKey = property.annotations.filterIsInstance<SerialName>().firstOrNull()?.value ?: property.name
            element(parameterKey, descriptor(property.returnType))

            if (property.annotations.any { it is SecureProperty }) {
                val encryptedPropertyKey = "$secureAttrPrefix$parameterKey"
                element(
                    encryptedPropertyKey,
                    PrimitiveSerialDescriptor(encryptedPropertyKey, PrimitiveKind.STRING),
                    isOptional = property.returnType.isMarkedNullable
                )
            }
        }
    }

    private fun listenForNewApiKeys() {
        // Every emission, including null, replaces the stored key, so clearing the key in the
        // repository turns encryption off for later calls.
        secureRepo.e2eKeyAsFlow
            .onEach { apiKey -> e2eKeyState.update { apiKey } }
            .launchIn(scope)
    }

    override fun serialize(encoder: Encoder, value: T) {
        val composite = encoder.beginStructure(descriptor)

        // Classes marked `SecureDecryptOnly` never get an encrypt cipher, so they are written in
        // plaintext even while a key is present.
        val decryptOnly = dataClass.annotations.any { it is SecureDecryptOnly }

        // One IV and cipher per call, shared by every secure property of this value.
        val (iv, hgCipher) = when (val apiKeyIfIncluded = e2eKeyState.value) {
            null -> Pair(null, null)
            else -> {
                if (decryptOnly) Pair(null, null) else {
                    val iv = getEncryptRandomIv()
                    Pair(iv, getHGCipher(
                        key = apiKeyIfIncluded,
                        ivB64 = iv
                    ))
                }
            }
        }

        for (parameter in dataClass.primaryConstructor!!.parameters) {
            val property = dataClass.declaredMemberProperties.first { it.name == parameter.name }

            // Lets private properties be read by `get` below.
            property.isAccessible = true

            // Skip transient value
            if (property.annotations.any { it is Transient }) continue

            val propertyValue = property.get(value)

            val key = property.annotations.filterIsInstance<SerialName>().firstOrNull()?.value ?: property.name
            // Resolved from the declared type and cast so the untyped property value can be passed
            // to it.
            val serializer = Json.Default.serializersModule.serializer(
                type = property.returnType
            ) as SerializationStrategy<Any?>

            // The IV property's stored value is ignored: it gets the new IV, or null when no
            // cipher was made.
            if (key == secureAttr) {
                composite.encodeNullableSerializableElement(
                    descriptor,
                    descriptor.getElementIndex(key),
                    serializer,
                    iv
                )
            } else {
                // A secure value is encrypted only with a cipher and a non-null value; then only
                // the prefixed element is written and the plain one is left out, while a null
                // secure value goes through the default branch as null.
                if (property.annotations.any { it is SecureProperty } && hgCipher != null && propertyValue != null) {
                    // Secure Property
                    val secureKey = "$secureAttrPrefix${key}"
                    // The plaintext is `toString()`, which is why reading back goes through the
                    // private `deserialize(type, value)` to parse it.
                    val encryptedData = hgCipher.encryptText(propertyValue.toString())
                    // When encryption returns null, neither the plain nor the prefixed element is
                    // written for this property.
                    encryptedData?.let {
                        composite.encodeNullableSerializableElement(
                            descriptor,
                            descriptor.getElementIndex(secureKey),
                            Json.serializersModule.serializer(),
                            encryptedData
                        )
                    }
                } else {
                    // Default Property
                    composite.encodeNullableSerializableElement(descriptor, descriptor.getElementIndex(key), serializer, propertyValue)
                }
            }
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): T {
         val composite = decoder.beginStructure(descriptor)
         val map: MutableMap<String, Any?> = mutableMapOf()
         var index: Int

         // Map to easily find serialName -> property
         val nameToProperty = dataClass.declaredMemberProperties
             .associateBy { property ->
                 property.annotations.filterIsInstance<SerialName>().firstOrNull()?.value
                     ?: property.name
             }

         while (composite.decodeElementIndex(descriptor).also { index = it } != CompositeDecoder.DECODE_DONE) {
             val serialName = descriptor.getElementName(index)
             val property = nameToProperty[serialName]

             val deserializer: DeserializationStrategy<Any?> = property?.let {
                 Json.Default.serializersModule.serializer(
                     type = property.returnType
                 )
             } ?: Json.serializersModule.serializer<String>()

             // Holds both plain values and ciphertext strings, keyed by element name.
             map[serialName] = composite.decodeNullableSerializableElement(descriptor, index, deserializer)
         }
         composite.endStructure(descriptor)

         val constructor = dataClass.primaryConstructor!!

         val apiKeyIfIncluded = e2eKeyState.value

         // A decrypt cipher exists only when a key is held and the class has a property named
         // "e2e_iv" whose decoded value is non-null; otherwise secure properties are read from
         // their plain elements.
         val cipher = when (apiKeyIfIncluded) {
             null -> null
             else -> {
                 val iv = dataClass.declaredMemberProperties
                     .firstOrNull {
                         val serialName = it.annotations.filterIsInstance<SerialName>().firstOrNull()?.value ?: it.name
                         serialName == secureAttr
                     }?.let { property ->
                         val serialName = property.annotations.filterIsInstance<SerialName>().firstOrNull()?.value ?: property.name
                         map[serialName]
                     } as String?

                 iv?.let {
                     getDecryptCipher(
                         key = apiKeyIfIncluded,
                         ivB64 = it
                     )
                 }
             }
         }

         val args = mutableMapOf<KParameter, Any?>()

         for (parameter in constructor.parameters) {
             val property = dataClass.declaredMemberProperties.first { it.name == parameter.name }

             val paramName = property.annotations
                 .filterIsInstance<SerialName>()
                 .firstOrNull()
                 ?.value ?: property.name

             val paramType = parameter.type

             val value = when {
                 // With a cipher, a secure property is always taken from its prefixed element and
                 // parsed to the parameter type, ignoring any plain value that was also decoded.
                 cipher != null && property.annotations.any { it is SecureProperty } -> {
                     val encryptedValue = "$secureAttrPrefix$paramName"
                     val decrypt = cipher.decryptText(map[encryptedValue] as String?)
                     deserialize(paramType, decrypt)
                 }
                 else -> map[paramName]
             }

             // A null for an optional parameter is left out so its default applies; required
             // parameters are passed whatever the map holds, null included.
             if (value != null || !parameter.isOptional) {
                 args[parameter] = value
             }
         }

         return constructor.callBy(args)
     }

    /**
     * Used both for building element descriptors and for choosing how decrypted text is parsed.
     */
    private fun descriptor(type: KType): SerialDescriptor {
        return Json.Default.serializersModule.serializer(
            type = type
        ).descriptor
    }

    /**
     * Parsing is lenient: "abc" for an Int gives null and `toBoolean` is true only for "true" in
     * any case. `MapPoint` is built from the string itself, and kinds other than primitives are
     * logged and become null.
     */
    private fun deserialize(type: KType, value: String?): Any? {
        return descriptor(type).let {
            if (type.classifier == MapPoint::class && value != null) {
                MapPoint(value)
            } else {
                when (it.kind) {
                    PrimitiveKind.BOOLEAN -> value?.toBoolean()
                    PrimitiveKind.BYTE -> value?.toByteOrNull()
                    PrimitiveKind.CHAR -> value?.let { it[0] }
                    PrimitiveKind.SHORT -> value?.toShortOrNull()
                    PrimitiveKind.INT -> value?.toIntOrNull()
                    PrimitiveKind.LONG -> value?.toLongOrNull()
                    PrimitiveKind.FLOAT -> value?.toFloatOrNull()
                    PrimitiveKind.DOUBLE -> value?.toDoubleOrNull()
                    PrimitiveKind.STRING -> value
                    else -> {
                        Timber.d("${dataClass.simpleName} - It is not possible to identify the type of $value")
                        null
                    }
                }
            }
        }
    }
}
