/*
 * Runs onGranted or onDeny depending on whether a runtime permission is held. A held permission
 * calls onGranted at once; otherwise an Accompanist permission state tracks the status, showing a
 * dialog while denied whose buttons either launch the system request or call onDeny. The request
 * result is routed to the same two callbacks.
 */
package com.weldato.hourglasstime.ui.login

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState

@SuppressLint("RestrictedApi")
@Composable
fun PermissionGrantedWrapper(
    permission: String,
    onGranted: () -> Unit,
    onDeny: () -> Unit
) {
    val context = LocalContext.current
    // Cached per permission string, so a later grant does not flip this branch; that case reaches
    // onGranted through the permission state instead.
    val permissionAlreadyIsGranted = remember(permission) {
        context.checkSelfPermission(
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }
    if (permissionAlreadyIsGranted) {
        // Keyed on Unit, so onGranted fires once while this branch stays composed, not on each
        // recomposition.
        LaunchedEffect(key1 = Unit) { onGranted.invoke() }
    } else {
        // Rebuilt only when either callback changes, giving the permission state a stable result
        // handler.
        val permissionValue = remember(onGranted, onDeny) {
            { result: Boolean ->
                if (result) onGranted.invoke()
                else onDeny.invoke()
            }
        }

        val permissionState = rememberPermissionState(
            permission = permission,
            onPermissionResult = permissionValue
        )

        when (permissionState.status) {
            is PermissionStatus.Granted -> {
                LaunchedEffect(key1 = Unit) { onGranted.invoke() }
            }

            is PermissionStatus.Denied -> {
                // The empty dismiss handler keeps the dialog open on back or outside taps; only
                // its buttons act.
                AlertDialog(
                    onDismissRequest = remember { {} },
                    confirmButton = {
                        val confirmButtonLambda = remember(permissionState) {
                            permissionState::launchPermissionRequest
                        }
                        Button(onClick = confirmButtonLambda, content = `ComposableSingletons$PermissionGrantedWrapper`.`lambda$_504075402`)
                    },
                    dismissButton = {
                        OutlinedButton(onClick = onDeny, content = `ComposableSingletons$PermissionGrantedWrapper`.`lambda$1128013434`)
                    },
                    text = `ComposableSingletons$PermissionGrantedWrapper`.`lambda$1428936331`)
            }
        }
    }
}
