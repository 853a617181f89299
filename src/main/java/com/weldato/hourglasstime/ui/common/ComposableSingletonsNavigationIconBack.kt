/*
 * Provides a back-arrow icon composable.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

/**
 * The AutoMirrored arrow flips in right-to-left layouts, and the description comes from a string
 * resource, so screen readers speak it in the app's language.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val backArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.general_go_back)
    )
}
