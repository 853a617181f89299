/*
 * Shows a blocking alert while the session repository reports expired authentication, unless no
 * destination is known yet or the sign-in screen is showing. The alert has an empty dismiss
 * handler, so tapping outside or pressing back leaves it open. Its only button clears the expired
 * flag and goes to sign-in as a logout request. The current destination is read from
 * parentController, while navigation goes through navController.
 */
package com.weldato.hourglasstime.ui.login

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.weldato.hourglasstime.NavGraphs
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.repository.SessionRepository
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.utils.currentDestinationAsState
import org.koin.java.KoinJavaComponent

/**
 * When the server no longer accepts the session (a 401 on whoami), tells the user and signs out
 * to the sign-in screen. The sign-in screen handles such errors itself, so nothing shows there.
 */
@Composable
fun AuthExpiredAsNeededOverlay(navController: DestinationsNavigator, parentController: NavHostController) {
    // Remembered so the repository is looked up once and not on every recomposition.
    val sessionRepo = remember { KoinJavaComponent.get<SessionRepository>(SessionRepository::class.java) }
    // Starts as false until the flow first emits, so no alert flashes on the first frame.
    val authExpired by sessionRepo.getAuthExpiredStatus().collectAsStateWithLifecycle(false)
    val currentDestination by parentController.currentDestinationAsState()

    // A null destination means the graph has not settled yet, so the check waits until a
    // destination is known.
    if (authExpired && currentDestination != null && currentDestination != SignInViewScreenDestination) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(R.string.popup_error_title_not_linked)) },
            text = { Text(stringResource(R.string.popup_error_body_not_linked)) },
            confirmButton = {
                Button(onClick = {
                    sessionRepo.clearAuthExpired()
                    navController.navigate(SignInViewScreenDestination(isLogoutRequest = true)) {
                        // Popping the root graph inclusively empties the back stack, so back from
                        // sign-in cannot return to a signed-in screen.
                        popUpTo(NavGraphs.root) { inclusive = true }
                    }
                }) {
                    Text(stringResource(R.string.form_button_signout))
                }
            }
        )
    }
}
