/*
 * Contract for a gsonPostProcess step that takes and returns nothing.
 */
package com.weldato.hourglasstime

interface PostProcessable {
    fun gsonPostProcess()
}
