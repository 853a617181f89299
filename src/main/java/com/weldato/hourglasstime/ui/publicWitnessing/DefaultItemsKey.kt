/*
 * Turns a per-item key function into an index-based one by looking up the item at that position.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

private class DefaultItemsKey(
    private val items: List<Any?>,
    private val key: (item: Any?) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
