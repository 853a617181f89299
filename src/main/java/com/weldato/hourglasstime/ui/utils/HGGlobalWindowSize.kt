/*
 * Holds one process-wide, mutable HGWindowSize, which starts from its default value.
 */
package com.weldato.hourglasstime.ui.utils

object HGGlobalWindowSize {
    var windowSize: HGWindowSize = HGWindowSize()
}
