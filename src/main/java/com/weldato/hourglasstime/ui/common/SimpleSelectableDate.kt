/*
 * Date-picker selectability rule: every date and year is selectable when readOnly is false, and
 * none is when it is true.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates

@OptIn(ExperimentalMaterial3Api::class)
class SimpleSelectableDate(val readOnly: Boolean) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean = !readOnly
    override fun isSelectableYear(year: Int): Boolean = !readOnly
}
