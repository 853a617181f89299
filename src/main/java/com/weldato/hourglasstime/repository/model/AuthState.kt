package com.weldato.hourglasstime.repository.model

import kotlinx.serialization.Serializable

@Serializable
sealed class AuthState {
    @Serializable
    object Unauthenticated : AuthState() {
        override val isAuthenticated: Boolean = false
    }
    @Serializable
    data class Basic(val authString: String): AuthState() {
        override val isAuthenticated: Boolean = true

        //separate the username and the password
        var user: String
        var password: String
        init {
            val list = authString.split(":", limit = 2)
            // Only the first colon separates, so a colon inside the password is kept, while an
            // empty user or password such as "name:" still passes.
            if (list.size != 2) throw IllegalArgumentException("The 'authString' must contains user:password format.")
            user = list[0]
            password = list[1]
        }
    }
    @Serializable
    data class BearerToken(val token: String): AuthState()  {
        override val isAuthenticated: Boolean = true
    }

    abstract val isAuthenticated: Boolean
}
