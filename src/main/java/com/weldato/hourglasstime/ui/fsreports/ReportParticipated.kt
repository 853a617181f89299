/*
 * Renders the "participated" cell of a report as a yes/no control driven by `report.minutes`. When
 * minutes is null it shows two buttons that answer directly. Otherwise it shows one outlined
 * button with the current answer, which opens a dropdown for changing it. Every choice goes out
 * through `onSelect`; this composable never changes the report itself. The only local state is
 * whether the dropdown is open.
 */
package com.weldato.hourglasstime.ui.fsreports

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.previewprovider.ReportPreviewProvider
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Component for the participated cell.
 * @param report the report containing the minute and participated fields
 * @param readOnly set to true to prevent user input
 * @param onSelect invoked each time the user toggles the component
 */
@Composable
fun ReportParticipated(
    report: Report,
    readOnly: Boolean,
    onSelect: (Boolean) -> Unit,
) {
    // Kept with `remember` so the menu stays open across recompositions. The outlined button sets
    // it to true. Dismissing the menu or clicking either item sets it back to false.
    var showDropdown by remember { mutableStateOf(false) }

    Row {
        when {
            // A null minutes value means no answer has been given yet. Each of the two buttons
            // calls `onSelect` directly, with no menu step. With `readOnly` set, both buttons are
            // disabled.
            report.minutes == null -> {
                Button(
                    colors = ButtonDefaults.buttonColors(
                        containerColor = HGTheme.localColors.darkGreen,
                    ),
                    onClick = { onSelect(true) },
                    enabled = !readOnly,
                ) {
                    Text("Yes")
                }
                Spacer(modifier = Modifier.width(16.dp))
                Button(
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Red,
                    ),
                    onClick = { onSelect(false) },
                    enabled = !readOnly,
                ) {
                    Text("No")
                }
            }
			else -> {
				// Any value above zero counts as "yes", and zero or a negative value counts as
				// "no". For example, 47 gives dark green and 0 gives red. The icon, label and menu
				// items below all repeat this same `minutes > 0` test.
				val color = if (report.minutes > 0) {
					HGTheme.localColors.darkGreen
				} else {
					Color.Red
				}
				// Wraps the button and the menu in one Box aligned to the top start, so the menu
				// opens relative to the button.
				Box(
					modifier = Modifier
						.fillMaxSize()
						.wrapContentSize(Alignment.TopStart),
				) {
					// Clicking this button only opens the menu; the answer is changed from a menu
					// item. When `readOnly` is true, the button is disabled, so the menu cannot be
					// opened.
					OutlinedButton(
						colors = ButtonDefaults.outlinedButtonColors(
							contentColor = color,
						),
						onClick = { showDropdown = true },
						enabled = !readOnly,
						border = BorderStroke(1.dp, Color.DarkGray),
					) {
						if (report.minutes > 0) {
							Icon(
								imageVector = Icons.Filled.CheckCircle,
								contentDescription = null,
								tint = color,
							)
						} else {
							Icon(
								painter = painterResource(id = R.drawable.baseline_cancel_24),
								contentDescription = null,
								tint = color,
							)
						}
						Spacer(modifier = Modifier.width(16.dp))
						// The label follows the same test as the icon. For example, 47 shows the
						// "yes" string with the check icon, and 0 shows "no" with the cancel icon.
						Text(stringResource(when (report.minutes > 0) {
							true -> R.string.popup_confirm_button_yes
							else -> R.string.popup_confirm_button_no
						}))
						Spacer(modifier = Modifier.width(8.dp))
						Icon(
							imageVector = Icons.Default.ArrowDropDown,
							contentDescription = null,
							tint = Color.DarkGray,
						)
					}
					DropdownMenu(
						expanded = showDropdown,
						onDismissRequest = { showDropdown = false },
					) {
						// The entry matching the current value is disabled
						DropdownMenuItem(
							text = { Text("Yes") },
							onClick = {
								onSelect(true)
								showDropdown = false
							},
							trailingIcon = {
								Icon(
									modifier = Modifier.size(16.dp),
									painter = rememberVectorPainter(Icons.Filled.CheckCircle),
									tint = HGTheme.localColors.darkGreen,
									contentDescription = null,
								)
							},
							enabled = !(report.minutes > 0),
						)
						// This item is enabled only when minutes is above zero, and the "Yes" item
						// only when it is not. So exactly one item is clickable, and choosing it
						// always sends the opposite of the current answer.
						DropdownMenuItem(
							text = { Text("No") },
							onClick = {
								onSelect(false)
								showDropdown = false
							},
							trailingIcon = {
								Icon(
									modifier = Modifier.size(16.dp),
									painter = painterResource(R.drawable.baseline_cancel_24),
									tint = Color.Red,
									contentDescription = null,
								)
							},
							enabled = report.minutes > 0,
						)
					}
				}
			}
        }
    }
}

/**
 * The preview uses minutes = 47 to render the answered state: a green check, the "yes" label, and
 * only "No" enabled in the menu.
 */
@Preview
@Composable
private fun ReportParticipated_Preview() {
    PreviewHelper {
        Box(
            modifier = Modifier.height(30.dp),
        ) {
            ReportParticipated(
                report = ReportPreviewProvider.reportMonthNewLayout.copy(id = 3, minutes = 47),
                readOnly = false,
                onSelect = {},
            )
        }
    }
}
