/*
 * Shows a web page full width with a progress bar above it while the page loads. The remembered
 * WebView state supplies the loading state, and that state decides whether the bar appears.
 * JavaScript and DOM storage are switched on when the view is created. The wide-viewport and
 * initial-scale settings are optional.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState

@Composable
fun AndroidWebView(
    url: String,
    padding: PaddingValues,
    useWideViewport: Boolean = false,
    initialScale: Int? = null
) {
    val state = rememberWebViewState(url)
    val navigator = rememberWebViewNavigator()
    val loadingState = state.loadingState
    // Only the top inset of the given padding is applied, so the bottom and side values are
    // ignored.
    Column(modifier = Modifier.padding(top = padding.calculateTopPadding())) {
        if (loadingState is LoadingState.Loading) {
            LinearProgressIndicator(
                progress = loadingState.progress,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // weight(1f) gives the WebView all the height left below the progress bar. Because back
        // presses are not captured, the system back action does not step back through the page
        // history.
        WebView(
            state, modifier = Modifier.weight(1f), captureBackPresses = false, onCreated = { webView ->
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true
                webView.settings.useWideViewPort = useWideViewport
                initialScale?.let {
                    webView.setInitialScale(it)
                }
            }, navigator = navigator
        )
    }
}
