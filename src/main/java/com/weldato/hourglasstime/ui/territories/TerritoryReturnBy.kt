package com.weldato.hourglasstime.ui.territories

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import java.time.LocalDate
import org.koin.compose.viewmodel.koinViewModel

/**
 * "Return by" and the due date of a territory checked out on startDate, in the error colour once
 * it is overdue.
 */
@Composable
fun TerritoryReturnBy(startDate: LocalDate) {
    val model: TerritoryReturnByViewModel = koinViewModel()
    Text(
        text = stringResource(R.string.schedules_territory_return_by, model.returnBy(startDate).formattedLocalDate() ?: ""),
        style = MaterialTheme.typography.bodySmall,
        color = if (model.isOverdue(startDate)) MaterialTheme.colorScheme.error else Color.Unspecified
    )
}
