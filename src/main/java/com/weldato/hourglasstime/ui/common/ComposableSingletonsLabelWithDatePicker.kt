/*
 * Holds composable lambdas as top-level values, so each is created once and can be passed wherever
 * a slot of the matching receiver type is expected. Two of them show the platform's OK and Cancel
 * labels inside a row. The other two feed LabelWithDatePicker fixed sample inputs, one with
 * today's date and one with no date.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.utils.Formatters

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import java.util.Locale

/**
 * Uses android.R.string.ok from the platform rather than an app string, so the label follows the
 * device language; the RowScope receiver lets it fill a button's row content.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val okButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.ok))
}

@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.cancel))
}

/**
 * Pins the formatter to the pt-BR locale, so the date uses that locale's short pattern whatever
 * the device locale is. LocalDate.now() is read on each composition, and remember keeps one no-op
 * onSelect instance across recompositions.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val datePickerPreviewWithDate: @Composable ColumnScope.() -> Unit = {
    LabelWithDatePicker(
        contentDescription = "Select",
        value = LocalDate.now(),
        label = stringResource(R.string.userinfo_birth),
        dateTimeFormatter = Formatters.shortDate.withLocale(Locale.forLanguageTag("pt-BR")),
        onSelect = remember { {} }
    )
}

/**
 * A null value shows the picker with nothing chosen; the localized short formatter here is not
 * pinned to any locale.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val datePickerPreviewWithoutDate: @Composable ColumnScope.() -> Unit = {
    LabelWithDatePicker(
        contentDescription = "Select",
        value = null,
        label = stringResource(R.string.userinfo_birth),
        dateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT),
        onSelect = remember { {} }
    )
}
