/*
 * Shows three labelled rows where a user picks how often they are available per day, per week and
 * per month. Each row uses a NumericDropdown that passes the picked number straight to its
 * matching callback. The upper limits of the weekly and monthly dropdowns come from the user's
 * current finer-grained counts. They therefore change only after the caller updates the user and
 * this composable recomposes. Warning icons flag a weekly count below the daily count, or a
 * monthly count below the weekly count, but nothing here prevents those values.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.ui.common.NumericDropdown
import com.weldato.hourglasstime.ui.common.WarningIcon
import com.weldato.hourglasstime.ui.theme.HGTheme

// Lays out the daily, weekly and monthly frequency rows for a user.
@Composable
internal fun SmpwFrequency(
    user: SmpwUser,
    onChangeDaily: (Int) -> Unit,
    onChangeWeekly: (Int) -> Unit,
    onChangeMonthly: (Int) -> Unit
) {

    // Weekly limit is seven times the daily count, so perDay 2 gives 14, and the 1 to 4 daily
    // range gives limits from 7 to 28.
    val weeklyMax = user.perDay * 7
    // Monthly limit follows the current perWeek rather than weeklyMax, so perWeek 3 gives 12.
    val monthlyMax = 4 * user.perWeek

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        )
        {
            Text(text = stringResource(R.string.schedules_public_witnessing_daily))
            // The daily range is fixed at 1 to 4 and does not depend on the weekly or monthly
            // values.
            NumericDropdown(
                min = 1,
                max = 4,
                selected = user.perDay,
                onSelected = onChangeDaily
            )
        }

        HorizontalDivider()

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        )
        {
            Text(text = stringResource(R.string.schedules_public_witnessing_weekly))
            // Nesting keeps the icon right beside its dropdown, 8dp apart, while the outer
            // SpaceBetween pushes the label to the left edge.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // warn if user specifies a lower number for weekly than daily witnessing
                if (user.perWeek < user.perDay) {
                    // Example: perDay 3 and perWeek 2 show the icon, while equal counts show none.
                    WarningIcon()
                }
                NumericDropdown(
                    min = 1,
                    max = weeklyMax,
                    selected = user.perWeek,
                    onSelected = onChangeWeekly,
                )
            }

        }

        HorizontalDivider()


        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        )
        {
            Text(text = stringResource(R.string.schedules_public_witnessing_monthly))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // warn if user specifies a lower number for monthly than weekly witnessing
                if (user.perMonth < user.perWeek) {
                    // Example: perWeek 5 and perMonth 4 show the icon here.
                    WarningIcon()
                }
                NumericDropdown(
                    min = 1,
                    max = monthlyMax,
                    selected = user.perMonth,
                    onSelected = onChangeMonthly,
                )
            }

        }
    }
}
