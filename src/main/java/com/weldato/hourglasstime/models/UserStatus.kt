/*
 * Lists the statuses a user can hold and maps each one to a display string resource. Serialization
 * goes through UserStatusSerializer.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R
import kotlinx.serialization.Serializable

@Serializable(with = UserStatusSerializer::class)
enum class UserStatus
{
    Baptized,
    ContinuousAuxiliary,
    RegularPioneer,
    SpecialPioneer,
    Unbaptized,
    StudentOnly,
    FieldMissionary,
    Visitor,
    CO,
    Unknown;

    // The when has no else branch, so adding an entry without a case here stops the build.
    fun toResource(): Int {
        return when(this) {
            Unbaptized          -> R.string.status_unbaptized_publisher
            ContinuousAuxiliary -> R.string.status_continuous_auxiliary
            RegularPioneer      -> R.string.status_regular_pioneer
            SpecialPioneer      -> R.string.status_special_pioneer
            FieldMissionary     -> R.string.recordcard_fieldmissionary
            Baptized            -> R.string.status_publisher
            StudentOnly         -> R.string.status_student_only
            Visitor             -> R.string.status_visitor
            CO                  -> R.string.general_circuit_overseer
            // Unknown maps to an error string rather than a status label.
            Unknown             -> R.string.report_list_month_error
        }
    }
}
