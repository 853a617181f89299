package com.weldato.hourglasstime.ui.assignments

import kotlin.jvm.functions.Function1

/**
 * Turns a per-item key function into one looked up by list index.
 */
private class AssignmentsItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
