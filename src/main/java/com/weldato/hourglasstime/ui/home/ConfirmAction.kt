/*
 * Pairs a confirm callback with a dismiss callback that defaults to doing nothing.
 */
package com.weldato.hourglasstime.ui.home

data class ConfirmAction(
    val confirm: () -> Unit,
    val dismiss: () -> Unit = {}
)
