/*
 * Gives null as the content type for every report, so all rows share one type.
 */
package com.weldato.hourglasstime.ui.congregation.reports

object ReportsDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
