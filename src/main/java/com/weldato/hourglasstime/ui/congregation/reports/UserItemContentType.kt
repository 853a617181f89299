/*
 * Index-to-content-type adapter for user lists, applying contentType to the item at that index.
 */
package com.weldato.hourglasstime.ui.congregation.reports

class UserItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
