/*
 * Encodes an enum as a string, using each constant's @SerialName or plain name, and decodes any
 * unrecognised string to a fallback constant instead of failing.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

abstract class EnumIgnoreUnknownSerializer<T : Enum<T>>(values: Array<T>, private val defaultValue: T) : KSerializer<T> {
    /**
     * The descriptor name comes from the first constant's class, so first() throws if values is
     * empty.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        values.first()::class.qualifiedName!!,
        PrimitiveKind.STRING
    )

    private val lookup: Map<T, String> = values.associateWith { it.serialName }
    /**
     * If two constants share a serial name, associateBy keeps the later one.
     */
    private val revLookup: Map<String, T> = values.associateBy { it.serialName }

    // Uses the @SerialName of the constant if present, otherwise its plain name
    private val Enum<T>.serialName: String
        get() = try {
            declaringJavaClass.getField(this.name).getAnnotation(SerialName::class.java)?.value ?: this.name
        } catch (e: Throwable) {
            // A reflection failure falls back to the constant's name.
            this.name
        }

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeString(lookup.getValue(value))
    }

    /**
     * A string missing from revLookup yields defaultValue.
     */
    override fun deserialize(decoder: Decoder): T =
        revLookup[decoder.decodeString()] ?: defaultValue
}
