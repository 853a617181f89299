package com.weldato.hourglasstime.ui.congregation.reports

/** A confirm action paired with a dismiss action, which does nothing by default. */
data class ConfirmAction(
    val confirm: () -> Unit,
    val dismiss: () -> Unit = {},
)
