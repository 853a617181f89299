/*
 * Models sign-in failures as a sealed hierarchy with two branches: authentication failures and
 * session-data failures. Each case says whether it should go to crash reporting. Authentication
 * cases expose the underlying throwable. The parameterless objects stand for expected outcomes
 * with no cause and are never reported.
 */
package com.weldato.hourglasstime.ui.login.model

import androidx.credentials.exceptions.GetCredentialException
import com.weldato.hourglasstime.core.network.exception.ServerResponseException

sealed interface SignInError {
    val isReportCrashRequired: Boolean

    sealed interface AuthenticationError : SignInError {
        val throwable: Throwable?

        data class NoCredential(override val throwable: Throwable) : AuthenticationError {
            override val isReportCrashRequired = true
        }

        object NoGoogleIdToken : AuthenticationError {
            override val isReportCrashRequired = false
            override val throwable: Throwable? = null
        }

        data class GoogleSignInError(override val throwable: Throwable) : AuthenticationError {
            /**
             * A GetCredentialException cause is not reported, but any other throwable is; lazy
             * runs the type check only on first read.
             */
            override val isReportCrashRequired by lazy {
                throwable !is GetCredentialException
            }
        }

        data class GoogleSignInUnknownError(override val throwable: Throwable) : AuthenticationError {
            override val isReportCrashRequired = true
        }

        object AccountIsNotRegistered : AuthenticationError {
            override val isReportCrashRequired = false
            override val throwable: Throwable? = null
        }

        object AccountIsAlreadyInUse : AuthenticationError {
            override val isReportCrashRequired = false
            override val throwable: Throwable? = null
        }

        data class UnknownError(override val throwable: Throwable) : AuthenticationError {
            override val isReportCrashRequired = true
        }
    }

    sealed interface SessionDataError : SignInError {
        /**
         * SessionDataError declares no throwable, so this case carries only the reporting flag.
         */
        object InvalidInvitation : SessionDataError {
            override val isReportCrashRequired = false
        }

        data class CouldNotGetReports(val throwable: Throwable) : SessionDataError {
            /**
             * Only a ServerResponseException cause is reported; any other throwable is not.
             */
            override val isReportCrashRequired by lazy {
                throwable is ServerResponseException
            }
        }
    }
}
