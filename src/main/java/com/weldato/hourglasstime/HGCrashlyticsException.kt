/*
 * Plain Exception subclass whose only content is its constructor message.
 */
package com.weldato.hourglasstime

class HGCrashlyticsException(errorMessage: String) : Exception(errorMessage)
