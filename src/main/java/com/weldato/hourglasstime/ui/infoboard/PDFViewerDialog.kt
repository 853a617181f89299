/*
 * Shows an info board item's PDF in a full-screen dialog: renderPdf downloads the file and turns
 * every page into a bitmap on the IO dispatcher, and the pages then show in a scrolling column.
 * The pages and the failure flag are remembered per URL, so a new URL resets them and restarts the
 * work, while recomposing with the same URL keeps them. A spinner shows until rendering ends, and
 * an exception from download or rendering shows a generic error instead.
 */
package com.weldato.hourglasstime.ui.infoboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.HGInfoBoardItemLink
import com.weldato.hourglasstime.ui.common.FullscreenDialog
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.theme.HGTheme
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the item's PDF full screen, one image per page. Back or the top bar's arrow dismisses it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PDFViewerDialog(item: HGInfoBoardItemLink, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the URL, so switching to another item drops the old pages rather than showing them
    // while the new ones load.
    var pages by remember(item.url) { mutableStateOf<List<ImageBitmap>?>(null) }
    var failed by remember(item.url) { mutableStateOf(false) }
    // The effect restarts when the URL changes and is cancelled when the dialog leaves
    // composition.
    LaunchedEffect(item.url) {
        // Download, file writing and rendering all block, so they run on the IO dispatcher instead
        // of the main thread.
        runCatching { withContext(Dispatchers.IO) { renderPdf(context, item.url) } }
            .onSuccess { pages = it }
            .onFailure { failed = true }
    }

    FullscreenDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            TopAppBar(
                title = { Text(item.title, maxLines = 1) },
                navigationIcon = { NavigationIconBack(onDismiss) },
            )
            // Copied into a local val so the null check below can smart-cast the delegated state.
            val loaded = pages
            // The failure check comes first, so an error replaces the spinner even though pages
            // stays null.
            when {
                failed -> Text(stringResource(R.string.general_unknown_error))
                loaded == null -> CircularProgressIndicator()
                else -> LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.small),
                    modifier = Modifier.padding(HGTheme.localPaddings.small),
                ) {
                    items(loaded) { page ->
                        Image(
                            bitmap = page,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.FillWidth,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Downloads the PDF to a temporary file and renders each page, at twice its size, on white.
 */
private fun renderPdf(context: Context, url: String): List<ImageBitmap> {
    // createTempFile picks a unique name in the app's cache directory, so two renders never share
    // a file.
    val file = File.createTempFile("infoboard", ".pdf", context.cacheDir)
    try {
        // The whole document is written to disk first, because PdfRenderer needs a seekable file
        // descriptor and cannot read from a network stream.
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        // use closes the descriptor and the renderer in reverse order, even when reading fails.
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                return (0 until renderer.pageCount).map { index ->
                    renderer.openPage(index).use { page ->
                        val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                        // A new bitmap is transparent and render only draws the page content, so
                        // the white fill gives pages a paper background. At double size with 4
                        // bytes per pixel, a 612 by 792 page becomes 1224 by 1584 pixels, about
                        // 7.8 MB.
                        bitmap.eraseColor(Color.WHITE)
                        // With no clip and no transform, the page is scaled to fill the whole
                        // bitmap. PdfRenderer allows only one open page at a time, so each page is
                        // closed by use before the next index opens.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap.asImageBitmap()
                    }
                }
            }
        }
    } finally {
        // The file is deleted on success and on failure alike; by then the pages exist only as
        // bitmaps in memory.
        file.delete()
    }
}
