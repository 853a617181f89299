/*
 * Deep-link URI patterns for an https link and a custom-scheme link, each ending in a full-route
 * placeholder token.
 */
package com.weldato.hourglasstime.ui

object CustomNavGraphs {
    const val AUTO_DEEP_LINK_URI_PATTERN_1 =
        "https://app.service-reports.example/@ramcosta.destinations.fullroute@"
    const val AUTO_DEEP_LINK_URI_PATTERN_2 =
        "fsreports://app.service-reports.example/@ramcosta.destinations.fullroute@"
}
