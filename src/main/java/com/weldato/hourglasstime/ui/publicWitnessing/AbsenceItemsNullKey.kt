/*
 * A function object that ignores its argument and always returns null.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

private object AbsenceItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
