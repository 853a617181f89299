/*
 * Keeps five composable lambdas with a ColumnScope receiver as static fields: three have empty
 * bodies and two render BaseDialogSelectItem over seven fixed labels. Each filled lambda remembers
 * its own selection, passes it as selected and stores whatever item onSelectItemRequest reports,
 * so the dialog recomposes with that choice; dismissing does nothing.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

object ComposableSingletonsBaseDialogSelectItemKt {
    @JvmField
    val lambda500247282: @Composable ColumnScope.() -> Unit = {}

    @JvmField
    val lambdaMinus1630255374: @Composable ColumnScope.() -> Unit = {}

    @JvmField
    val lambdaMinus2109559852: @Composable ColumnScope.() -> Unit = {
        val selected = remember {
            // Starts with no selection; remember keeps this state across recompositions so a
            // chosen item survives redraws.
            mutableStateOf<String?>(null)
        }
        BaseDialogSelectItem(
            list = listOf("Label 1", "Label 2", "Label 3", "Label 4", "Label 5", "Label 6", "Label 7"),
            selected = selected.value,
            labelFor = { item: String -> item },
            onSelectItemRequest = { item -> selected.value = item },
            onDismissRequest = {}
        )
    }

    @JvmField
    val lambdaMinus1056449883: @Composable ColumnScope.() -> Unit = {}

    @JvmField
    val lambdaMinus1005702279: @Composable ColumnScope.() -> Unit = {
        val selected = remember {
            // Starts with the first label preselected, the only difference from the filled lambda
            // above.
            mutableStateOf<String?>("Label 1")
        }
        BaseDialogSelectItem(
            list = listOf("Label 1", "Label 2", "Label 3", "Label 4", "Label 5", "Label 6", "Label 7"),
            selected = selected.value,
            labelFor = { item: String -> item },
            onSelectItemRequest = { item -> selected.value = item },
            onDismissRequest = {}
        )
    }
}
