/*
 * Exposes RootNavGraph under the name NavGraphs.root.
 */
package com.weldato.hourglasstime

import com.weldato.hourglasstime.navgraphs.RootNavGraph

object NavGraphs {
    val root = RootNavGraph
}
