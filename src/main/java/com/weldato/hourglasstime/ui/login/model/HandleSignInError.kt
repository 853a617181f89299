/*
 * Lets a type expose a nullable SignInError from sign-in.
 */
package com.weldato.hourglasstime.ui.login.model

interface HandleSignInError {
    val error: SignInError?
}
