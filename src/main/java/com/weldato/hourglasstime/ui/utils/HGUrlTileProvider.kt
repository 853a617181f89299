/*
 * Builds tile URLs by replacing {z}, {x} and {y} in the template; with z=3, x=4, y=2,
 * "/{z}/{x}/{y}" becomes "/3/4/2". Constructing one sets the JVM-wide http.agent property.
 */
package com.weldato.hourglasstime.ui.utils

import com.google.android.gms.maps.model.UrlTileProvider
import java.net.MalformedURLException
import java.net.URL

class HGUrlTileProvider(
    val width: Int = 256,
    val height: Int = 256,

    private val urlTemplate: String
) : UrlTileProvider(width, height) {

    init {
        System.setProperty("http.agent", getUserAgent())
    }

    @Synchronized
    override fun getTileUrl(x: Int, y: Int, z: Int): URL {
        try {
            return URL(
                urlTemplate
                    .replace("{z}", z.toString())
                    .replace("{x}", x.toString())
                    .replace("{y}", y.toString())
            )
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // Malformed output surfaces as an AssertionError.
            throw AssertionError(e)
        }
    }
}
