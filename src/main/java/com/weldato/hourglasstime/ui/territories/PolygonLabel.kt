package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMapComposable
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.rememberUpdatedMarkerState
import com.weldato.hourglasstime.ui.utils.polygonCentroid
import com.weldato.hourglasstime.ui.utils.polygonWidthAtLatitude
import kotlin.math.pow

/**
 * The name of a map section, drawn at the middle of its polygon. It is left out while the section
 * is narrower on screen than the label needs, so zooming out hides the labels of small sections.
 */
@Composable
@GoogleMapComposable
fun PolygonLabel(
    text: String,
    polygonPoints: List<LatLng>,
    cameraPositionState: CameraPositionState
) {
    val center = remember(polygonPoints) { polygonCentroid(polygonPoints) }
    val widthDegrees = remember(polygonPoints, center) { polygonWidthAtLatitude(polygonPoints, center.latitude) }
    // A map tile is 256 dp wide at zoom 0 and covers 360 degrees of longitude; each zoom step
    // doubles it.
    val widthDp = widthDegrees * 256.0 * 2.0.pow(cameraPositionState.position.zoom.toDouble()) / 360.0
    if (widthDp < text.length * LABEL_DP_PER_CHAR) return

    MarkerComposable(
        text,
        state = rememberUpdatedMarkerState(center),
        anchor = Offset(0.5f, 0.5f)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(2.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

// The width a label needs per character, in dp.
private const val LABEL_DP_PER_CHAR = 8.0
