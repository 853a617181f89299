/*
 * Map coordinate serialized under the keys x and y, turned lazily into a LatLng for maps, and
 * round-tripped through a "longitude latitude" text form.
 */
package com.weldato.hourglasstime.models

import com.google.android.gms.maps.model.LatLng
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MapPoint(
    @SerialName("x") val longitude: Double,
    @SerialName("y") val latitude: Double
) {
    val latLng: LatLng by lazy { LatLng(latitude, longitude) }

    override fun toString(): String {
        return "$longitude $latitude"
    }

    companion object {
        operator fun invoke(text: String): MapPoint {
            val parts = text.split(" ", limit = 2)
            return if (parts.size == 2) {
                // Each part that fails to parse becomes 0.0, so "12 abc" gives (12.0, 0.0), and
                // text with no space gives (0.0, 0.0).
                val x = parts[0].toDoubleOrNull() ?: 0.0
                val y = parts[1].toDoubleOrNull() ?: 0.0
                MapPoint(x, y)
            } else{
                MapPoint(0.0,0.0)
            }
        }
    }
}
