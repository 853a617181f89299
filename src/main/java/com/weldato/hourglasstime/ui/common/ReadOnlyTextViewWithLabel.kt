package com.weldato.hourglasstime.ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/**
 * A labelled value that can't be edited; a null value shows an empty field.
 */
@Composable
fun ReadOnlyTextViewWithLabel(
    @StringRes label: Int,
    text: String?,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = text ?: "",
        onValueChange = {},
        modifier = modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text(stringResource(label)) },
    )
}
