/*
 * Launches the system prompt for fine and coarse location when the request flag is set, then
 * clears the flag so one request yields one prompt.
 */
package com.weldato.hourglasstime.ui.common

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal suspend fun requestMyLocationPermission(
    locationPermissionRequest: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    requestMyLocation: MutableState<Boolean>
) {
    if (requestMyLocation.value) {
        locationPermissionRequest.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
        requestMyLocation.value = false
    }
}
