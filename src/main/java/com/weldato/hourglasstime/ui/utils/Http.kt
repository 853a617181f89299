/*
 * Joins the package name, a slash, then two values dot-separated.
 */
package com.weldato.hourglasstime.ui.utils

fun getUserAgent() : String =
    String.format("%s/%s.%s",
        "com.weldato.hourglasstime",
        "2.6.2",
        331)
