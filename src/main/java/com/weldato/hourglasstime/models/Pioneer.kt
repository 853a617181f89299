package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R

/**
 * The pioneer service a report was made under; PioneerSerializer reads unknown values as Unknown.
 */
enum class Pioneer {
    Auxiliary,
    Regular,
    Special,
    Unknown;

    val toStringResource: Int by lazy {
        when (this) {
            Auxiliary -> R.string.report_list_tag_auxiliary_pioneer
            Regular -> R.string.report_list_tag_regular_pioneer
            Special -> R.string.report_list_tag_special_pioneer
            Unknown -> R.string.report_list_month_error
        }
    }
}
