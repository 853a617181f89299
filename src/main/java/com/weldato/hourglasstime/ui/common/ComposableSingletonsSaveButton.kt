/*
 * A preview lambda that renders SaveButton in a ColumnScope with a click handler that does
 * nothing.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val saveButtonPreview: @Composable ColumnScope.() ->
Unit={ SaveButton(onClick={},)}
