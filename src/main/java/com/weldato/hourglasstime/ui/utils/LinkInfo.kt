/*
 * Pairs a URL string with integer start and end values.
 */
package com.weldato.hourglasstime.ui.utils

internal data class LinkInfo(val url: String, val start: Int, val end: Int)
