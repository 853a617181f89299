/*
 * Maps memorial meeting roles to fixed integer codes and back again.
 */
package com.weldato.hourglasstime.models

enum class MemorialFlag(val flag: Int) {
    Chairman(1401),
    OpenPrayer(1411),
    Speaker(1421),
    BreadPrayer(1431),
    WinePrayer(1434),
    ClosingPrayer(1441),
    Server(1451),
    Custom1(1461),
    Custom2(1462),
    Custom3(1463),
    Custom4(1464),
    Custom5(1465),
    Custom6(1466),
    ;

    companion object {
        /**
         * Linear scan of the entries; an unknown code yields null rather than throwing.
         */
        fun from(findValue: Int): MemorialFlag? = MemorialFlag.entries.firstOrNull { it.flag == findValue }
    }
}
