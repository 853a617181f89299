/*
 * Reports camera position changes to a callback by reading the position inside a snapshotFlow,
 * which emits only when the value differs; the call suspends until cancelled.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.runtime.snapshotFlow
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectCameraMoves(
    cameraPositionState: CameraPositionState,
    onCameraMove: (CameraPosition) -> Unit
) {
    snapshotFlow { cameraPositionState.position }
        .collectLatest { newPosition ->
            onCameraMove(newPosition)
        }
}
