package com.weldato.hourglasstime.ui.events

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.EventType
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.utils.LinkifyText

/**
 * One row of the events list: the event's name and its dates; a custom event also shows its text.
 */
@Composable
fun EventItemContent(events: List<Event>, index: Int) {
    val event = events[index]
    HGListItem(
        painter = painterResource(R.drawable.events),
        headline = event.description(),
        supportingText = event.dateDescription,
        supportingContent = if (event.event == EventType.Custom && event.customBody.isNotBlank()) {
            { LinkifyText(event.customBody) }
        } else null,
    )
}
