/*
 * Fits the camera to the given bounds a single time, once the map size is known, and records that
 * the initial move is done.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState

internal suspend fun moveCameraToBounds(
    didInitialCameraMove: MutableState<Boolean>,
    size: MutableState<IntSize>,
    bounds: LatLngBounds?,
    cameraPositionState: CameraPositionState
) {
    // Only fit the bounds once the map has been laid out with a non-zero size
    if (!didInitialCameraMove.value && size.value.width != 0 && size.value.height != 0) {
        // With null bounds nothing happens and the flag stays false, so a later call can still
        // fit.
        bounds?.let {
            // Uses the measured pixel size and 60 pixels of padding, so the bounds fit inside the
            // map's edges.
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                it,
                size.value.width,
                size.value.height,
                60
            )
            cameraPositionState.move(cameraUpdate)
            didInitialCameraMove.value = true
        }
    }
}
