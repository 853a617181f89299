/*
 * Throwable exposing a caller-supplied, possibly null message through an overridden property.
 */
package com.weldato.hourglasstime.models.exception

class E2eKeyInvalid(override val message: String?) : Throwable()
