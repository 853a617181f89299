/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.weldato.hourglasstime.ui.assignments

import kotlin.jvm.functions.Function1

private class AssignmentsItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
