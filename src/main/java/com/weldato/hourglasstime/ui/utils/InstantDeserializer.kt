/*
 * Gson deserializer reading a JSON string in ISO_INSTANT form, a UTC timestamp ending in Z, into
 * an Instant. Parse failures are rewrapped as JsonParseException, so Gson reports bad input as a
 * JSON error with the original cause attached.
 */
package com.weldato.hourglasstime.ui.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.lang.reflect.Type

class InstantDeserializer : JsonDeserializer<Instant> {
    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_INSTANT

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Instant {
        return try {
            formatter.parse(json.asString) { accessor -> Instant.from(accessor) }
        } catch (e: DateTimeParseException) {
            throw JsonParseException(e)
        }
    }
}
