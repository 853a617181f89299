/*
 * Declares a sealed hierarchy of UI states, so a when over SmpwUiState can be checked
 * exhaustively.
 */
package com.weldato.hourglasstime.ui.smpw

import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser

sealed class SmpwUiState {

    sealed class Ready : SmpwUiState() {

        /**
         * MySchedule is a plain class with no overridden equals, so two instances compare by
         * identity.
         */
        class MySchedule : Ready() {

            // A user paired with their schedule.
            data class UserSchedule(
                val user:     SmpwUser,
                val schedule: SmpwSchedule
            )
        }
    }
}
