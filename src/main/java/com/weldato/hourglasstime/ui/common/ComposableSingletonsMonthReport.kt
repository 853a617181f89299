/*
 * Supplies preview content for MonthReport. reportPreviewContent draws the current-month sample
 * report, surfacedReportPreview nests that lambda in a Surface, and fieldServiceIcon draws the
 * field service drawable through CircularIcon. Top-level vals in one file are initialized in
 * textual order, so reportPreviewContent exists before surfacedReportPreview reads it.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.ui.previewprovider.ReportPreviewProvider

/**
 * The false flag is passed positionally, and the remembered selection callback ignores whichever
 * Report is passed to it.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val reportPreviewContent: @Composable () -> Unit = {
    val monthReport = ReportPreviewProvider.reportCurrentMonth

    MonthReport(
        monthReport,
        false,
        onSelectReport = remember { { _: Report -> } }
    )
}

// Wraps the report preview in a Surface so it picks up the theme background.
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val surfacedReportPreview: @Composable ColumnScope.() -> Unit = {
    Surface(content = reportPreviewContent)
}

/**
 * A null content description makes screen readers treat the icon as decorative.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val fieldServiceIcon: @Composable () -> Unit = {
    CircularIcon(
        painter = painterResource(R.drawable.field_service),
        contentDescription = null
    )
}
