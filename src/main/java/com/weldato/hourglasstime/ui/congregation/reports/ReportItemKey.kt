/*
 * Maps a list index to its item's key; indexes outside items throw.
 */
package com.weldato.hourglasstime.ui.congregation.reports

class ReportItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
