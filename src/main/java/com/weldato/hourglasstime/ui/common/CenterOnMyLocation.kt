/*
 * Animates the map camera to the device's current position once, after the initial camera move has
 * happened and location access is granted with showing my location by default on.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.runtime.MutableState
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.tasks.await

internal suspend fun centerOnMyLocation(
    showMyLocationByDefault: Boolean,
    didInitialCameraMove: MutableState<Boolean>,
    fusedLocationClient: FusedLocationProviderClient,
    showMyLocationGranted: MutableState<Boolean>,
    hasMovedToMyLocation: MutableState<Boolean>,
    cameraPositionState: CameraPositionState
) {
    if (
        showMyLocationByDefault &&
        showMyLocationGranted.value &&
        didInitialCameraMove.value &&
        !hasMovedToMyLocation.value
    ) {
        // Asks the fused location client for a fresh high-accuracy fix with no cancellation token
        // and suspends until the task completes.
        val currentLocation = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            null
        ).await()
        // A null location leaves the flag unset, so a later call tries again.
        currentLocation?.let { location ->
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude),
                15f
            )
            cameraPositionState.animate(cameraUpdate)
            hasMovedToMyLocation.value = true
        }
    }
}
