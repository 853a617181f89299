/*
 * Retrofit interface for reverse geocoding: it sends a latlng query to the geocode JSON endpoint
 * under the maps API path.
 */
package com.weldato.hourglasstime.core.network.api

import com.weldato.hourglasstime.models.googlemaps.GeocodingResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleMapsApi {

    companion object {
        const val BASE_MAPS_API = "maps/api/"
    }

    @GET("${BASE_MAPS_API}geocode/json")
    suspend fun getAddresss(@Query("latlng") latlng: String): GeocodingResponse

}
