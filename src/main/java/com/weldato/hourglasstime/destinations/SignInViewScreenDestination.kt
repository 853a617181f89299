/*
 * Defines the sign-in screen destination, which takes one optional boolean argument,
 * isLogoutRequest, as a query parameter. Callers build a Direction with invoke, which writes the
 * flag into the route. The navigation library matches it against route and arguments, and argsFrom
 * rebuilds the typed args from a Bundle or SavedStateHandle. Content then passes the flag and the
 * navigator to SignInViewScreen.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument

import com.weldato.hourglasstime.ui.login.SignInViewScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

/**
 * Type-safe destination for [SignInViewScreen].
 */
object SignInViewScreenDestination : BaseRoute(), 
    TypedDestinationSpec<SignInViewScreenDestinationNavArgs> {
      override val baseRoute: String = "sign_in_view_screen"
      /**
       * The name in braces must match the navArgument name below, or the value is not bound to the
       * argument.
       */
      override val route: String = baseRoute + "?isLogoutRequest={isLogoutRequest}"
      
      /**
       * For example, invoke(true) gives "sign_in_view_screen?isLogoutRequest=" followed by
       * booleanNavType's serialized form of true.
       */
      operator fun invoke(isLogoutRequest: Boolean = false): Direction =
          Direction(baseRoute + "?isLogoutRequest=" + booleanNavType.serializeValue(isLogoutRequest))
      
      override operator fun invoke(navArgs: SignInViewScreenDestinationNavArgs): Direction =
          invoke(navArgs.isLogoutRequest)
      
      override val arguments: List<NamedNavArgument>
          get() = listOf(
              navArgument("isLogoutRequest") {
                  type = booleanNavType
                  // This default lets the route resolve when the query parameter is missing.
                  defaultValue = false
              }
          )
      
      /**
       * Throws RuntimeException when safeGet returns null for the flag.
       */
      override fun argsFrom(bundle: Bundle?): SignInViewScreenDestinationNavArgs =
          SignInViewScreenDestinationNavArgs(
              isLogoutRequest = 
              com.ramcosta.composedestinations.navargs.primitives.booleanNavType.safeGet(bundle,
              "isLogoutRequest") ?: throw RuntimeException("'isLogoutRequest' argument is not mandatory and not nullable but was not present!"),
          )
      
      override fun argsFrom(savedStateHandle: SavedStateHandle): SignInViewScreenDestinationNavArgs
          = SignInViewScreenDestinationNavArgs(
              isLogoutRequest = 
              com.ramcosta.composedestinations.navargs.primitives.booleanNavType.get(savedStateHandle,
              "isLogoutRequest") ?: throw RuntimeException("'isLogoutRequest' argument is not mandatory and not nullable but was not present!"),
          )
      
      @Composable
      override fun DestinationScope<SignInViewScreenDestinationNavArgs>.Content() {
          // Destructures the only component of the args data class.
          val (isLogoutRequest) = navArgs
          SignInViewScreen(destinationsNavigator, isLogoutRequest = isLogoutRequest,)
      }
}
