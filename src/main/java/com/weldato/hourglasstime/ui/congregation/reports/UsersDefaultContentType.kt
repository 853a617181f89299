/*
 * Returns null for any user, which leaves all user rows one content type.
 */
package com.weldato.hourglasstime.ui.congregation.reports

object UsersDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
