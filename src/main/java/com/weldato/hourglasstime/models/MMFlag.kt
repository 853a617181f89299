/*
 * Ties each entry to a distinct integer flag for lookup by value.
 */
package com.weldato.hourglasstime.models

enum class MMFlag(val flag: Int) {
    Chairman(10),
    Chairman2(11),
    Chairman3(12),
    OpenPrayer(20),
    Assignment(30),
    Assistant(40),
    Reader(50),
    ClosePrayer(60);

    companion object {
        /**
         * Scans entries in order and returns null for an unmatched value, e.g. from(13).
         */
        fun from(findValue: Int) = entries.find { it.flag == findValue }
    }
}
