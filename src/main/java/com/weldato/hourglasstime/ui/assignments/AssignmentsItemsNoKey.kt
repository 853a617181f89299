package com.weldato.hourglasstime.ui.assignments

import kotlin.jvm.functions.Function1

/**
 * Key function that returns null for any item it is given.
 */
private object AssignmentsItemsNoKey: Function1<Any?, Nothing?> {
    override fun invoke(p: Any?): Nothing? = null
}
