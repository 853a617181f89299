/*
 * Raises the location request flag at most once, and only when showing my location by default is
 * on but access is not yet granted.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.runtime.MutableState

internal suspend fun autoRequestMyLocation(
    showMyLocationByDefault: Boolean,
    showMyLocationGranted: MutableState<Boolean>,
    hasAutoRequestedMyLocation: MutableState<Boolean>,
    requestMyLocation: MutableState<Boolean>
) {
    if (
        showMyLocationByDefault &&
        !showMyLocationGranted.value &&
        !hasAutoRequestedMyLocation.value
    ) {
        // Set first so later calls skip the request.
        hasAutoRequestedMyLocation.value = true
        requestMyLocation.value = true
    }
}
