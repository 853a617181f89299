/*
 * Gives each appointment its label resource; with no else branch, a new entry must get one to
 * compile.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R

// Congregation appointments
enum class Appointment {
    Elder,
    MS,
    ;

    fun toResource(): Int {
        return when (this) {
            Elder -> R.string.recordcard_elder
            MS -> R.string.userinfo_appointment_ms
        }
    }
}
