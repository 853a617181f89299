/*
 * Renders one territory record as a two-column row. The left column takes the remaining width and
 * shows the assigned user's name, tags, linkified notes and, when allowed, a Return button. The
 * right column is at least 130 dp wide and shows the checkout or completion dates. The caller
 * supplies the congregation's users for the name lookup and an onReturn callback, which this item
 * only invokes.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.LinkifyText

@Composable
fun TerritoryRecordItem(
    modifier: Modifier = Modifier,
    record: TerritoryRecord,
    congUsers: List<User>,
    canReturn: Boolean,
    onReturn: () -> Unit
) {
    // Null when the record has no end date or formatting yields none; the right column uses it to
    // decide whether to show a completed record.
    val endDate = record.end?.let { end ->
        formattedLocalDate(end)
    }
    // The first user whose id matches record.userId wins; with no match, user stays null and no
    // name is drawn.
    val user = congUsers.firstOrNull { user -> user.id == record.userId }

    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Column 1
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            user?.displayName?.let { name ->
                Text(text = name, fontWeight = FontWeight.Bold)
            }
            record.tags?.let { tags ->
                HGHorizontalTagsView(
                    tags = tags,
                )
            }
            record.notes?.let { text ->
                LinkifyText(
                    text = text,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Shown only for a checked-out record when the caller permits returning; the click is
            // passed straight to onReturn.
            if (record.isCheckedOut && canReturn) {
                Button(
                    onClick = onReturn
                ) {
                    Text("Return")
                }
            }
        }
        // Column 2
        Spacer(Modifier.width(8.dp))
        // Keeps its 130 dp minimum width even when neither branch below draws anything.
        Column(
            modifier = Modifier.widthIn(min = 130.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The checked-out branch comes first, so a checked-out record that also has an end
            // date shows only its start date, never the completed block.
            if (record.isCheckedOut) {
                Text(
                    stringResource(R.string.schedules_territory_checked_out_noformat),
                    fontWeight = FontWeight.SemiBold,
                )

                record.start
                    ?.let { startDate -> formattedLocalDate(startDate) }
                    ?.let { startDateText ->
                        Text(text = startDateText)
                    }

            } else if (endDate != null) {
                // The checkout label and start date appear only if a start exists, but the
                // completed label and end date below are always shown in this branch.
                record.start?.let { startDate ->
                    Text(
                        stringResource(R.string.schedules_territory_checked_out_noformat),
                        fontWeight = FontWeight.SemiBold,
                    )

                    // Falls back to empty text so the label still has a line beneath it.
                    Text(text = formattedLocalDate(startDate) ?: "")
                }

                Text(
                    text = stringResource(R.string.schedules_territory_s13_date_completed),
                    fontWeight = FontWeight.SemiBold,
                )
                Text(text = endDate)
            }
        }
    }
}
