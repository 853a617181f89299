/*
 * Holds one serializable assignment entry for display; from its fields it lazily derives a UTC
 * form of the date and one body line built from time and info.
 */
package com.weldato.hourglasstime.ui.assignments.models

import com.weldato.hourglasstime.models.CounselPoint
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.ui.utils.toUtcTimeZone
import kotlinx.serialization.Serializable

@Serializable
data class AssignmentSummary(
    val date: String,

    val titleResource: Int?,

    val title: String? = null,

    val time: String? = null,

    val info: String? = null,

    val counsel: CounselPoint? = null,

    val counselText: String? = null,

    val partner: DelegateUser? = null,

    val isAssistant: Boolean = false,

    val infoResource: Int? = null,

    val notes: String? = null,

    val date2: String? = null


    ) {

    /**
     * Converted on first access and then cached.
     */
    val assignmentUtcDate by lazy {
        date.toUtcTimeZone()
    }


    /**
     * With time "10:00" and info "Talk" the body is "(10:00) Talk"; without time it is info alone,
     * which can be null.
     */
    val body by lazy {
        when {
            time != null && info != null -> "($time) $info"
            time != null -> "($time)"
            else -> info

        }
    }

}
