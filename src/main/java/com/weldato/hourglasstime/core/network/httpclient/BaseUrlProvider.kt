/*
 * Declares the base URLs for the server, images, placeholders and Google Maps, plus a per-URL
 * check of whether authentication is needed.
 */
package com.weldato.hourglasstime.core.network.httpclient

import java.net.MalformedURLException
import java.net.URL

interface BaseUrlProvider {
    fun requiresAuthentication(url: URL): Boolean
    @get:Throws(MalformedURLException::class)
    val baseUrlForServer: URL
    val imagePlaceholderBaseUrl: URL
    val placeholderBaseUrl: URL
    val googleMapsBaseUrl: URL
    @get:Throws(MalformedURLException::class)
    val imageUrlForServer: URL?
}
