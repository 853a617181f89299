/*
 * Registers the argument-free SmpwScreen as a destination whose route is just its base route.
 * invoke returns the object itself as the Direction, and Content renders SmpwScreen without a
 * navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable

import com.weldato.hourglasstime.ui.smpw.SmpwScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec
import com.ramcosta.composedestinations.spec.Direction

/**
 * Type-safe destination for [SmpwScreen].
 */
object SmpwScreenDestination : BaseRoute(), DirectionDestinationSpec {
      override val baseRoute: String = "smpw_screen"
      override val route: String = baseRoute
      
      operator fun invoke(): Direction = this
      
      @Composable
      override fun DestinationScope<Unit>.Content() =
          SmpwScreen()
}
