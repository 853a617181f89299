/*
 * Tags meeting roles with numeric codes; from returns the role whose code matches, or null when
 * none does.
 */
package com.weldato.hourglasstime.models

import java.util.NoSuchElementException

enum class WMFlag(val flag: Int) {

    Speaker(200), OutSpeaker(201),
    Chairman(220), WTConductor(225),
    Reader(230), OpenPrayer(233),
    ClosePrayer(235), Hospitality(240);

    companion object {
        fun from(findValue: Int): WMFlag? = try {entries.first { it.flag == findValue} } catch (e: NoSuchElementException) { null }
    }
}
