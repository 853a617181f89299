package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Only onDismiss is passed; every other SaveDialog parameter keeps its default.
 */
internal val saveDialogPreview: @Composable ColumnScope.() ->
Unit={ SaveDialog(onDismiss={},)}

// Passes the first argument explicitly as null instead of using its default
internal val saveDialogPreviewWithNull: @Composable ColumnScope.() ->
Unit={ SaveDialog(null, onDismiss={},)}
