/*
 * Defines two empty composable slots that take a NestedScrollConnection inside a BoxScope, for use
 * wherever no body or header content is wanted.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

/**
 * Ignores the connection argument and emits nothing, so it adds neither UI nor scroll handling.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val emptyBodyContent: @Composable BoxScope.(NestedScrollConnection) -> Unit = {}

/**
 * Same no-op shape as emptyBodyContent, kept as a separate value.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val emptyHeaderContent: @Composable BoxScope.(NestedScrollConnection) -> Unit = {}
