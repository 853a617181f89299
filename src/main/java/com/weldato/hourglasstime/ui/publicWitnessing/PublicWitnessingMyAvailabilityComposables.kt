/*
 * Defines three reusable composable lambdas with no shared state, each reading only string
 * resources and the MaterialTheme. One fills a lazy list item with an empty-state message, one
 * draws a full-width title row, and one lays out an add icon with a label inside a calling row.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.utils.HGEmptyView

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item's content; it shows
 * the no-assignments string through HGEmptyView.
 */
val emptyItemLambda: @Composable LazyItemScope.() -> Unit = { HGEmptyView(stringResource(R.string.schedules_assignment_none)) }

/**
 * The Int argument is ignored, so every header shows the same title. Filling the full width with
 * the theme background makes the row opaque over whatever lies behind it.
 */
val stickyHeaderLambda: @Composable LazyItemScope.(Int) -> Unit = { _ ->
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // This is the row's only child, so it sits at the start and top as the arrangement and
        // alignment set.
        Text(
            text = stringResource(R.string.schedules_public_witnessing_frequency),
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
/**
 * The RowScope receiver places the icon and the text side by side in the caller's row. The same
 * add string serves as both the icon's accessibility label and the visible text.
 */
val addButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = stringResource(R.string.nav_publishers_add),
    )
    Text(
        text = stringResource(R.string.nav_publishers_add),
        fontWeight = FontWeight.SemiBold,
    )
}
