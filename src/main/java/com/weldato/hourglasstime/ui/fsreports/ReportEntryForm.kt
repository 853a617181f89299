/*
 * Renders one report as a card of entry fields: a time field (or a participated choice when the
 * report has no hours), studies, optional credits, an optional pioneer tag and remarks. The form
 * keeps its own remembered state for the time value, the hours/minutes unit, whether time errors
 * are shown, and a ValidationEntryReport whose flags the field handlers update. Every edit builds
 * a copy of the report with the changed field and passes it, with the current validation.isValid,
 * to onReportChangeValue. Studies, credits, pioneer and remarks display the report's own values,
 * so the caller must pass the updated report back for those edits to appear. HoursMinutesToggle is
 * the two-segment unit switch used as the time field's trailing icon.
 */
package com.weldato.hourglasstime.ui.fsreports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Pioneer
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.ui.common.hgCardColors
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.previewprovider.ReportPreviewProvider
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun ReportEntryForm(
    report: Report,
    isEditable: Boolean,
    showCredits : Boolean,
    showPioneer : Boolean,
    canTogglePioneer : Boolean,
    onReportChangeValue: (Report, Boolean) -> Unit
) {

    // Minutes mode is chosen only for a stored total of 1 to 59 minutes: 45 opens in minutes
    // showing 45, while 90 or 0 opens in hours mode. Because remember has no key, this and the
    // states below are computed once and are not re-derived when a different report is passed
    // later.
    var isMinutes by remember { mutableStateOf(if (report.minutes in 1..59) true else false) }

    // Holds the number shown in the field in the current unit, hours or minutes; null means the
    // text was blank or not an integer.
    var time by remember { mutableStateOf(if (isMinutes) report.minutes else report.hours) }
    // Seeded with the starting time only; isTimeError is not computed here, so a stored value is
    // not judged until the user types or switches unit.
    var validation by remember {
        mutableStateOf(
            ValidationEntryReport(time = time)
        )
    }

    // Only the time field's onValueChange sets this to true, so switching unit alone shows no time
    // error text, though the validity passed up still reflects it.
    var showTimeErrors by remember {
        mutableStateOf(false)
    }

    // Reads isMinutes through its state delegate at call time, so calling it right after the unit
    // changes judges the value in the new unit. Minutes accept only 0, 1, 15, 30 or 45; hours
    // accept 0 to 530, so 530 passes and 531 fails. Null, from blank or non-numeric text, is
    // always invalid.
    val isTimeInvalidFunction = fun (time: Int?): Boolean {
        return when {
            time == null -> true
            isMinutes -> {
                time != 0 && time != 1 && time != 15 && time != 30 && time != 45
            }
            else -> {
                time < 0 || time >= 531
            }
        }
    }

    Card(
        modifier = Modifier.padding(
            horizontal = HGTheme.localPaddings.default,
            vertical = HGTheme.localPaddings.tiny
        ),
        colors = hgCardColors(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = HGTheme.localPaddings.default,
                    vertical = HGTheme.localPaddings.tiny
                )
        ) {
            // HOURS
            if (report.showHours) {
                // Error text appears only after typing, with the minutes wording when the unit is
                // minutes and the generic invalid-input wording otherwise.
                ReportEntryFieldNumber(
                    labelId = R.string.report_time,
                    value = time,
                    errorMessage = if (showTimeErrors)
                        if (validation.isTimeError && isMinutes) stringResource(id = R.string.popup_error_body_invalid_minutes)
                            else if (validation.isTimeError) stringResource(
                            id = R.string.popup_error_body_invalid_input, stringResource(id = R.string.report_time)
                        )
                    else null else null,
                    modifier = Modifier.fillMaxWidth(),
                    inputModifier = Modifier
                        .fillMaxWidth(),
                    trailingIcon = {
                        HoursMinutesToggle(
                            modifier = Modifier.padding(end = HGTheme.localPaddings.default),
                            isMinutes = isMinutes,
                            onChange = {
                                isMinutes = it
                                validation = validation.copy(
                                    isTimeError = isTimeInvalidFunction(time),
                                    time = time
                                )
                                onReportChangeValue(
                                    report.copy(
                                        minutes = if (time == null) {
                                            null
                                        } else {
                                            // The report stores minutes, so an hours value is
                                            // multiplied by 60: switching 30 from minutes to hours
                                            // sends 1800, and switching 2 to minutes sends 2 with
                                            // the time flagged invalid. validation is reassigned
                                            // before isValid is read, so the caller gets the fresh
                                            // result.
                                            if (isMinutes) time else time!! * 60
                                        }
                                    ),
                                    validation.isValid
                                )
                            },
                            isEditable = isEditable
                        )
                    },
                    onValueChange = { newTime ->
                        showTimeErrors = true
                        validation = validation.copy(
                            isTimeError = isTimeInvalidFunction(newTime.toIntOrNull()),
                            time = newTime.toIntOrNull()
                        )
                        time = newTime.toIntOrNull()
                        onReportChangeValue(
                            report.copy(
                                minutes = if (time == null) {
                                    // Validation is updated from the parsed text before time is
                                    // assigned, using the same parse, so typing "abc" sends null
                                    // minutes with the time flagged invalid, while 8 in hours mode
                                    // sends 480.
                                    null
                                } else {
                                    if (isMinutes) time else time!! * 60
                                }
                            ),
                            validation.isValid
                        )
                    },
                    readOnly = !isEditable
                )
                // PARTICIPATED
            } else {
                // Reports without hours get a yes/no participation choice instead; selecting yes
                // stores 1 minute and no stores 0, and the time error is cleared because neither
                // value needs a range check.
                Text(text = stringResource(R.string.report_participated))
                ReportParticipated(
                    report = report,
                    readOnly = !isEditable,
                    onSelect = {
                        validation = validation.copy(time = if (it) 1 else 0, isTimeError = false)
                        onReportChangeValue(
                            report.copy(minutes = if (it) 1 else 0),
                            validation.isValid
                        )
                    }
                )
            }
            // STUDIES
            ReportEntryFieldNumber(
                labelId = R.string.report16_studies,
                value = report.studies,
                errorMessage = if (validation.isStudiesError) {
                    // Shown only when isStudiesError is set; the studies-versus-return-visits
                    // message is picked when studies exceed return visits, counting null as 0 (3
                    // studies with 2 return visits picks it), otherwise the generic invalid-input
                    // message.
                    if ((report.studies ?: 0) > (report.returnVisits ?: 0)) {
                        stringResource(R.string.popup_error_body_studies_rvs)
                    } else {
                        stringResource(
                            id = R.string.popup_error_body_invalid_input,
                            stringResource(id = R.string.report16_studies)
                        )
                    }
                } else {
                    null
                },
                onValueChange = {
                    onReportChangeValue(
                        report.copy(studies = it.toIntOrNull()),
                        validation.isValid
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                inputModifier = Modifier
                    .fillMaxWidth(),
                readOnly = !isEditable
            )

            // CREDITS
            if (showCredits) {

                // Blank or non-numeric credit text counts as 0 for the range check and raises no
                // error, yet the report receives null; values from 0 to 200 pass and 201 is
                // flagged. A flagged value is still sent on, with isValid false.
                ReportEntryFieldNumber(
                    labelId = R.string.reportlist_credit,
                    value = report.creditHours,
                    errorMessage =
                    if (validation.isCreditsError) stringResource(
                        id = R.string.popup_error_body_invalid_input, stringResource(id = R.string.reportlist_credit)
                    )
                    else null,
                    modifier = Modifier.fillMaxWidth(),
                    inputModifier = Modifier
                        .fillMaxWidth(),
                    onValueChange = {
                        val value = it.toIntOrNull() ?: 0
                        validation = validation.copy(isCreditsError = value !in 0..200)
                        onReportChangeValue(
                            report.copy(creditHours = it.toIntOrNull()),
                            validation.isValid
                        )
                    },
                    readOnly = !isEditable
                )
            }
            // PIONEER
            if (showPioneer) {
                Spacer(modifier = Modifier.defaultMinSize(minHeight = 8.dp))
                Text(text = stringResource(R.string.general_pioneer))
                val corners = 8.dp
                val shape = RoundedCornerShape(corners)

                // True when the tag can be toggled and is currently unset; the chip is then drawn
                // as an outline with a transparent fill instead of a filled tag.
                val isEmptyPioner = canTogglePioneer && report.pioneer == null

                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .clip(shape)
                        .clickable {
                            // Tapping switches only between no pioneer and Pioneer.Auxiliary; a
                            // report holding any other pioneer value becomes null on tap, and when
                            // toggling is not allowed the tap does nothing.
                            if (canTogglePioneer) {
                                onReportChangeValue(
                                    report.copy(
                                        pioneer = if (report.pioneer == null)
                                            Pioneer.Auxiliary
                                        else null
                                    ),
                                    validation.isValid
                                )
                            }
                        }
                        .background(
                            if (isEmptyPioner) Color.Transparent
                            else HGTheme.localColors.pioneerIndicator
                        )
                        .border(width = 1.dp, HGTheme.localColors.pioneerIndicator, shape),
                    contentAlignment = Alignment.Center
                ) {
                    // With no pioneer set the label still reads the auxiliary pioneer text, naming
                    // what a tap would set; dark gray text is used only for the outlined chip in
                    // light theme, white otherwise.
                    Text(
                        text = if (report.pioneer != null) stringResource(report.pioneer?.toStringResource!!)
                        else stringResource(R.string.report_list_tag_auxiliary_pioneer),
                        modifier = Modifier.padding(
                            horizontal = 10.dp, vertical = 8.dp
                        ),
                        color =
                        if (isEmptyPioner && !isSystemInDarkTheme())
                            Color.DarkGray
                        else Color.White,
                        fontSize = MaterialTheme.typography.bodyLarge.fontSize
                    )
                }
                Spacer(modifier = Modifier.defaultMinSize(minHeight = 8.dp))
            }
            // REMARKS
            ReportEntryFieldText(
                labelId = R.string.report16_remarks,
                value = report.remarks,
                errorMessage =
                if (validation.isRemarksError)
                    stringResource(
                        id = R.string.popup_error_body_invalid_input,
                        stringResource(id = R.string.report16_remarks)
                    )
                else null,
                onValueChange = {
                    validation = validation.copy(isRemarksError = it.length > 5000)

                    onReportChangeValue(
                        report.copy(remarks = it),
                        validation.isValid
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                inputModifier = Modifier
                    .fillMaxWidth(),
                readOnly = !isEditable
            )

            // Bottom padding after the remarks field, whose handler flags text longer than 5000
            // characters but still sends it on to the caller.
            Spacer(modifier = Modifier.defaultMinSize(minHeight = 10.dp))
        }
    }
}

/**
 * Shows two bordered segments, hours then minutes, and fills the selected one with the primary
 * color; tapping a segment reports false for hours or true for minutes, even when it is already
 * selected. When isEditable is false no click handler is attached and the alpha layer dims the
 * labels to half opacity.
 */
@Composable
fun HoursMinutesToggle(
    modifier: Modifier = Modifier,
    isMinutes: Boolean,
    onChange: (Boolean) -> Unit,
    isEditable: Boolean
) {
    // contentColorFor below picks the matching text color for each fill, so the selected label
    // contrasts with primary and the other falls back to the current content color.
    val isTimeBackground =
        if (!isMinutes) MaterialTheme.colorScheme.primary
        else Color.Transparent
    val isPeopleBackground =
        if (isMinutes) MaterialTheme.colorScheme.primary
        else Color.Transparent
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(R.string.report_view_time_units_hours),
            modifier = Modifier
                .then(if (!isEditable) Modifier else Modifier.clickable {
                    onChange(false)
                })
                .border(2.dp, MaterialTheme.colorScheme.primary)
                .background(isTimeBackground)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .alpha(if (isEditable) 1f else .5f),
            color = contentColorFor(isTimeBackground),
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            text = stringResource(R.string.report_view_time_units_minutes),
            modifier = Modifier
                .then(if (!isEditable) Modifier else Modifier.clickable {
                    onChange(true)
                })
                .border(2.dp, MaterialTheme.colorScheme.primary)
                .background(isPeopleBackground)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .alpha(if (isEditable) 1f else .5f),
            color = contentColorFor(isPeopleBackground),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * Previews pass isEditable, showCredits, showPioneer and canTogglePioneer positionally; this one
 * and the next use the same sample report and differ only in canTogglePioneer.
 */
@Preview(device = Devices.AUTOMOTIVE_1024p)
@Composable
private fun ReportEntryFormNewPublisher_Preview() {
    PreviewHelper {
        ReportEntryForm(
            ReportPreviewProvider.reportMonthNewLayout,
            true,
            true,
            true,
            true,
            onReportChangeValue = { _, _ -> }
        )
    }
}

@Preview(device = Devices.AUTOMOTIVE_1024p)
@Composable
private fun ReportEntryFormOldPublisher_Preview() {
    PreviewHelper {
        ReportEntryForm(
            ReportPreviewProvider.reportMonthNewLayout,
            true,
            true,
            true,
            false,
            onReportChangeValue = { _, _ -> }
        )
    }
}

/**
 * Same pairing with the pioneer sample report: toggling is allowed here and not in the next
 * preview.
 */
@Preview(device = Devices.AUTOMOTIVE_1024p)
@Composable
private fun ReportEntryFormNewPioneer_Preview() {
    PreviewHelper {
        ReportEntryForm(
            ReportPreviewProvider.reportMonthNewPioneerLayout,
            true,
            true,
            true,
            true,
            onReportChangeValue = { _, _ -> }
        )
    }
}

@Preview(device = Devices.AUTOMOTIVE_1024p)
@Composable
private fun ReportEntryFormOldRegularPioneer_Preview() {
    PreviewHelper {
        ReportEntryForm(
            ReportPreviewProvider.reportMonthNewPioneerLayout,
            true,
            true,
            true,
            false,
            onReportChangeValue = { _, _ -> }
        )
    }
}
