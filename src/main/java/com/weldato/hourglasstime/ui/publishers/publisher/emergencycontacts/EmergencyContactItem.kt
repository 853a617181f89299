/*
 * Draws one emergency contact as a full-width list row: a person icon, the contact's name (empty
 * text when the name is null), the shared chevronIcon as trailing content, and an inset divider
 * underneath.
 */
package com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.ui.common.HGDividerInsetListItem

/**
 * One row of the emergency contact list; tapping it selects the contact.
 */
@Composable
internal fun emergencyContactItem(
    emergencyContact: EmergencyContact,
    onEmergencyContactSelected: (EmergencyContact) -> Unit,
) {
    // fillMaxWidth comes before clickable, so the tap target spans the whole row and not just its
    // content.
    ListItem(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onEmergencyContactSelected(emergencyContact) },
        leadingContent = { Icon(Icons.Filled.Person, contentDescription = null) },
        headlineContent = { Text(emergencyContact.name ?: "") },
        trailingContent = chevronIcon,
    )
    // The divider is a sibling of the ListItem, so each call adds two nodes to the caller's
    // layout: the row and its separator.
    HGDividerInsetListItem()
}
