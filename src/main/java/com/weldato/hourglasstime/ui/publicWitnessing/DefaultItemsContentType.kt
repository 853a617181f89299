/*
 * Turns a per-item content-type function into an index-based one by reading the item at that
 * position.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

private class DefaultItemsContentType(
    private val items: List<Any?>,
    private val contentType: (item: Any?) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
