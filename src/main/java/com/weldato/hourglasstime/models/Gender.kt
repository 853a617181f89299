/*
 * Two gender values, each mapped by toResource to its string resource ID.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R

// Gender options
enum class Gender {
    Male,
    Female,
    ;

    fun toResource(): Int {
        // The when has no else branch, so adding a constant without a matching branch won't
        // compile.
        return when(this) {
            Male -> R.string.userinfo_gender_male
            Female -> R.string.userinfo_gender_female
        }
    }
}
