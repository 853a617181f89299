// Stand-in for Google's sign-in service on the device (Credential Manager's Google provider, which
// needs Google Play services). Not a rebuild of it: androidx.credentials takes this class as the
// device's only provider from the <service> that src/test/AndroidManifest.xml declares, and it
// signs in the account the run chose (system property signin.account) with an unsigned ID token
// carrying that e-mail and the request's nonce; with no account chosen it finds none, as a device
// without accounts does. Compiled with the tests; the app's code reaches it only through androidx.credentials.
package com.weldato.hourglasstime.stubs.signin

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StubSignIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    companion object {
        /** The system property naming the signed-in Google account of the run. */
        const val ACCOUNT = "signin.account"
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val account = System.getProperty(ACCOUNT)
        executor.execute {
            if (option == null || account.isNullOrEmpty()) callback.onError(NoCredentialException("no Google account on this device"))
            else callback.onResult(GetCredentialResponse(
                GoogleIdTokenCredential.Builder().setId(account).setIdToken(idToken(account, option)).build()))
        }
    }

    /** A JWT of the claims a Google ID token carries; its signature part stays empty. */
    private fun idToken(account: String, option: GetGoogleIdOption): String {
        val now = Instant.now().epochSecond
        val claims = buildJsonObject {
            put("iss", "https://accounts.google.com")
            put("aud", option.serverClientId)
            put("sub", account)
            put("email", account)
            put("email_verified", true)
            option.nonce?.let { put("nonce", it) }
            put("iat", now)
            put("exp", now + 3600)
        }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        return b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(claims.toString().toByteArray()) + "."
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("the sign-in stand-in stores no credentials")) }
}
