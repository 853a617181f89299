/*
 * Helpers that turn GeoJSON text into map geometry and derive bounds, centers and widths from
 * lists of LatLng. Both parsing functions catch any Throwable, log it through Timber and return
 * null or an empty list, so callers see a parse failure as missing data. Parsed outer rings come
 * out as plain LatLng lists, the same input type the bounds, center and width helpers take. A
 * fine-location permission check sits alongside them.
 */
package com.weldato.hourglasstime.ui.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLineString
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon
import com.google.maps.android.data.geojson.GeoJsonParser
import com.google.maps.android.data.geojson.GeoJsonPoint
import com.google.maps.android.data.geojson.GeoJsonPolygon

import org.json.JSONObject

import timber.log.Timber

fun String?.geoJSONToPoints(): List<List<LatLng>>? {
    if (this == null) return null
    return try {
        val json = JSONObject(this)
        val result = GeoJsonParser.parseGeometry(json)
        // Only a MultiPolygon with at least one polygon yields points; each polygon contributes
        // its outer ring only, so holes are dropped, and any other geometry type gives null.
        if (result is GeoJsonMultiPolygon && result.polygons.size > 0) {
            result.polygons.map { it.outerBoundaryCoordinates }
        } else null
    } catch (t: Throwable) {
        Timber.e(t)
        null
    }
}

/**
 * Null or unparsable text gives an empty list, with the error logged.
 */
fun geoJSONFeatures(geojson: String?): List<GeoJsonFeature> {
    if (geojson == null) return emptyList()
    return try {
        val json = JSONObject(geojson)
        GeoJsonParser(json).features
    } catch (t: Throwable) {
        Timber.e(t)
        emptyList()
    }
}

fun GeoJsonFeature.getPropertyOrNull(key: String): String? =
    getProperty(key)

fun GeoJsonFeature.getColor(defaultColor: Color) =
    try {
        // A missing, null or unparsable color property lands in the catch and yields defaultColor;
        // parseColor accepts strings such as #RRGGBB.
        getPropertyOrNull("color")!!.let { Color(android.graphics.Color.parseColor(it)) }
    } catch (t: Throwable) {
        defaultColor
    }

/**
 * An empty list makes build() throw, because the builder needs at least one included point;
 * polygonCenter inherits this.
 */
fun pointsToBounds(points: List<LatLng>): LatLngBounds =
    LatLngBounds.builder().apply { points.forEach { include(it) } }.build()

fun List<List<LatLng>>.allPointsToBounds(): LatLngBounds =
    LatLngBounds.builder().apply { this@allPointsToBounds.forEach { points -> points.forEach { include(it) } } }.build()

/**
 * Only Point, LineString and Polygon geometries add points, polygons by their outer ring; if no
 * feature adds any, build() throws.
 */
fun List<GeoJsonFeature>.annotationsToBounds(): LatLngBounds =
    LatLngBounds.builder().apply {
        this@annotationsToBounds.forEach { feature ->
            val geometry = feature.geometry
            if (geometry is GeoJsonPoint) {
                include(geometry.coordinates)
            } else if (geometry is GeoJsonLineString) {
                geometry.coordinates.forEach { include(it) }
            } else if (geometry is GeoJsonPolygon) {
                geometry.outerBoundaryCoordinates.forEach { include(it) }
            }
        }
    }.build()

fun polygonCenter(points: List<LatLng>): LatLng {
    return pointsToBounds(points).center
}

fun polygonCentroid(points: List<LatLng>): LatLng {
    // If no points or not a polygon
    if (points.isEmpty()) return LatLng(0.0, 0.0)
    if (points.size == 1) return points[0]

    // For line or point
    if (points.size == 2) return LatLng((points[0].latitude + points[1].latitude) / 2,
        (points[0].longitude + points[1].longitude) / 2)

    // With three or more points the result is the bounding-box midpoint, e.g. (0,0), (0,4), (2,0)
    // gives (1,2).
    var minLat = points.minOf { it.latitude }
    var maxLat = points.maxOf { it.latitude }
    var minLng = points.minOf { it.longitude }
    var maxLng = points.maxOf { it.longitude }

    return LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
}

/**
 * Calculate the width of a polygon at a given latitude by raycasting.
 */
fun polygonWidthAtLatitude(points: List<LatLng>, latitude: Double): Double {
    if (points.size < 3) return 0.0 // Not a polygon
    val crossingLongitudes = mutableListOf<Double>()
    for (i in points.indices) {
        val p1 = points[i]
        val p2 = points[(i + 1) % points.size]
        if ((p1.latitude <= latitude && p2.latitude > latitude) ||
            (p1.latitude > latitude && p2.latitude <= latitude)) {
            // Edge crosses the latitude level; the half-open test never takes a horizontal edge.
            // Interpolate for X (longitude) at the given Y (latitude) for the edge
            val t = (latitude - p1.latitude) / (p2.latitude - p1.latitude)
            // t is the fraction along the edge where it reaches the latitude, e.g. edge (0,0) to
            // (4,2) at latitude 1 gives t=0.25 and x=0.5.
            val x = p1.longitude + t * (p2.longitude - p1.longitude)
            crossingLongitudes.add(x)
        }
    }
    if (crossingLongitudes.size < 2) return 0.0 // Not enough crossings
    // Sort the X values and pair them to get intervals
    crossingLongitudes.sort()
    var maxWidth = 0.0
    // Sorted crossings pair up as inside intervals, and the widest one, in degrees of longitude,
    // is returned; e.g. crossings 1, 3, 4, 9 give widths 2 and 5, so 5. With an odd count, the
    // last crossing stays unpaired.
    for (i in 0 until crossingLongitudes.size - 1 step 2) {
        val width = crossingLongitudes[i + 1] - crossingLongitudes[i]
        if (width > maxWidth) maxWidth = width
    }
    return maxWidth
}

/**
 * True only when fine location is granted, so a coarse-only grant returns false.
 */
fun haveLocationPermission(context: Context) =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
