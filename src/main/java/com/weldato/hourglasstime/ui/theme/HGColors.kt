package com.weldato.hourglasstime.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Named colour tokens used across the app theme.
 *
 * Defaults that share a name with their parameter are written fully qualified so they
 * resolve to the top-level colour values rather than to the parameter itself.
 */
data class HGColors(
    val hgBrown: Color = com.weldato.hourglasstime.ui.theme.hgBrown,
    val treasures: Color = com.weldato.hourglasstime.ui.theme.treasures,
    val treasures2024: Color = com.weldato.hourglasstime.ui.theme.treasures2024,
    val applyFieldMinistry: Color = com.weldato.hourglasstime.ui.theme.applyFieldMinistry,
    val livingAsChristians: Color = com.weldato.hourglasstime.ui.theme.livingAsChristians,
    val weekendMeeting: Color = com.weldato.hourglasstime.ui.theme.weekendMeeting,
    val avAttendant: Color = com.weldato.hourglasstime.ui.theme.avAttendant,
    val pioneerIndicator: Color = com.weldato.hourglasstime.ui.theme.pioneerIndicator,
    val cleaning: Color = com.weldato.hourglasstime.ui.theme.cleaning,
    val conductFS: Color = com.weldato.hourglasstime.ui.theme.conductFS,
    val publicWitnessing: Color = com.weldato.hourglasstime.ui.theme.publicWitnessing,
    val memorial: Color = hgMemorial,
    val maintenance: Color = com.weldato.hourglasstime.ui.theme.maintenance,
    val customAssignment: Color = com.weldato.hourglasstime.ui.theme.customAssignment,
    val reader: Color = com.weldato.hourglasstime.ui.theme.reader,
    val reportUpdated: Color = com.weldato.hourglasstime.ui.theme.reportUpdated,
    val emergency: Color = com.weldato.hourglasstime.ui.theme.emergency,
    val darkGreen: Color = hgDarkGreen,
    val darkBlue: Color = hgDarkBlue,
    val pending: Color = pendingColor,
    val googleMapFillColor: Color = com.weldato.hourglasstime.ui.theme.googleMapFillColor,
    val googleMapStrokeColor: Color = com.weldato.hourglasstime.ui.theme.googleMapStrokeColor,
    val pink: Color = com.weldato.hourglasstime.ui.theme.pink,
    val orange: Color = com.weldato.hourglasstime.ui.theme.orange,
    val midGreen: Color = com.weldato.hourglasstime.ui.theme.midGreen,
    val territoryStatusWorked: Color = Color(0xFF34A853),
    val territoryStatusShared: Color = Color(0xFFFBBC05),
    val territoryStatusDefault: Color = Color(0xFF8A8A8A),
    val mediumTeal: Color = Color(0xFF26C6DA),
)
