/*
 * Holds one month's reports along with other selectable months and flags on adding or deleting
 * future entries.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.YearMonthSerializer
import java.time.YearMonth
import kotlinx.serialization.Serializable

/**
 * Each YearMonth, including list elements, is encoded through YearMonthSerializer.
 */
@Serializable
data class APSummary(
    val reports: List<Report>,
    @Serializable(with = YearMonthSerializer::class)
    val month: YearMonth,
    val otherMonths: List<@Serializable(with = YearMonthSerializer::class) YearMonth>,
    val canAddFutureAP: Boolean,
    val canDeleteFutureAP: Boolean
)
