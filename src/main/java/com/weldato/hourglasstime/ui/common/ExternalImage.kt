/*
 * Shows a remote image by URL through Coil's AsyncImage, with drawable painters shown while
 * loading and when loading fails. The request is built from the current Context and the URL. Load
 * failures are logged with the URL, unless the URL is blank.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.request.ImageRequest
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import timber.log.Timber

@Composable
fun ExternalImage(
    modifier: Modifier = Modifier,
    url: String,
    contentDescription: String?,
    contentScale: ContentScale = ContentScale.Fit,
    placeholder: Painter = painterResource(R.drawable.outline_satellite_24),
    error: Painter = painterResource(R.drawable.baseline_block_24)
) {
    val context = LocalContext.current
    // The request is rebuilt on every recomposition from the current Context, and only the data
    // URL is set on it.
    val imageRequest = ImageRequest.Builder(context)
        .data(url)
        .build()
    // Keyed on url, so the same callback is reused across recompositions and replaced only when
    // the URL changes; a blank URL fails without logging.
    val onAsyncImageError: (AsyncImagePainter.State.Error) -> Unit = remember(url) {
        { errorState ->
            if (url.isNotBlank()) {
                Timber.e(errorState.result.throwable, "Error loading image: $url")
            }
        }
    }

    AsyncImage(
        model = imageRequest,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = placeholder,
        error = error,
        onError = onAsyncImageError,
        contentScale = contentScale
    )
}

/**
 * Preview wrapped in PreviewHelper that loads a fixed remote URL with the default placeholder and
 * error drawables.
 */
@Preview
@Composable
fun ExternalImage_Preview() = PreviewHelper{
    ExternalImage(
        url = "https://image.tmdb.org/t/p/w342/8YFL5QQVPy3AgrEQxNYVSgiPEbe.jpg",
        contentDescription = null,
    )
}
