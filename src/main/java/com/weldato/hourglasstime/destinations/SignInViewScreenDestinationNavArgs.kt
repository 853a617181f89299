package com.weldato.hourglasstime.destinations

/**
 * Navigation arguments for [SignInViewScreenDestination].
 */
data class SignInViewScreenDestinationNavArgs(
  val isLogoutRequest: Boolean = false,
)
