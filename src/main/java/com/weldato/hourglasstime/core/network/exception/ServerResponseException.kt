/*
 * Wraps a failed HTTP response as a throwable whose message is built once, at construction, from
 * the code, error body, status message and request path. The error body can also be parsed
 * leniently into a validation failure, and gateway-type codes are flagged as no response received.
 */
package com.weldato.hourglasstime.core.network.exception

import com.weldato.hourglasstime.models.exception.ValidationFailure
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

import io.ktor.http.HttpStatusCode

import kotlinx.serialization.builtins.nullable

/**
 * This Exception describes invalid response from server.
 * It might be 401 or 404 response code or something else.
 */
data class ServerResponseException(
    val httpCode: Int,
    val responseStatusMessage: String?,
    val responseErrorBody: String?,
    val path: String?,
    val nonNullLocalizedMessage: String = buildLocalizedMessage(
        httpCode = httpCode,
        responseStatusMessage = responseStatusMessage,
        responseErrorBody = responseErrorBody,
        path = path
    )
) : Throwable(
    message = nonNullLocalizedMessage,
) {

    /**
     * Parsed only on first read; a null body or any parse error yields null rather than throwing.
     */
    val validationError by lazy {
        try {
            responseErrorBody?.let { jsonSerializerLenient.decodeFromString(ValidationFailure.serializer().nullable, it) }
        } catch (e: Throwable) {
            null
        }
    }

    fun isNoResponseReceived() = httpCodeIsNoResponseReceived(httpCode)

    companion object {
        // Only 502, 503 and 504 count as no response received.
        private fun httpCodeIsNoResponseReceived(code: Int) = code == HttpStatusCode.BadGateway.value
                || code == HttpStatusCode.ServiceUnavailable.value || code == HttpStatusCode.GatewayTimeout.value

        private fun buildLocalizedMessage(
            httpCode: Int,
            responseStatusMessage: String?,
            responseErrorBody: String?,
            path: String?,
        ): String {
            // Checks run in order: a zero code, then a non-blank body, then a non-blank status
            // message, then the fallback; e.g. 404 with a blank body and status "Not Found" on
            // path /x gives "[/x] 404: Not Found".
            if (httpCode == 0) {
                return "[$path] Invalid HTTP code"
            }

            if (!responseErrorBody.isNullOrBlank()) {
                return "[$path] $httpCode: $responseErrorBody"
            }

            if (!responseStatusMessage.isNullOrBlank()) {
                return "[$path] $httpCode: $responseStatusMessage"
            }

            return "[$path] $httpCode: Unable to get response."
        }
    }

}
