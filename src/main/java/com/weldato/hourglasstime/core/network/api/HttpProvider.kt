/*
 * Exposes three separate OkHttp clients: Google Maps, general API, and images.
 */
package com.weldato.hourglasstime.core.network.api

import okhttp3.OkHttpClient

interface HttpProvider {
    val googleMapsInstance: OkHttpClient
    val clientInstance: OkHttpClient
    val imageInstance: OkHttpClient
}
