/*
 * Draws an outlined button with the Google logo, sized by the theme's large padding, a small gap
 * and the Google sign-in label. It keeps no state and passes onClick straight through.
 */
package com.weldato.hourglasstime.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * The Google sign-in button of the sign-in screens; the caller decides what a click starts.
 */
@Composable
fun SignInGoogleButton(onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) {
        // The logo has no content description because the label next to it already names the
        // button.
        Image(
            painter = painterResource(R.drawable.ic_google_logo_alt),
            contentDescription = null,
            modifier = Modifier.size(HGTheme.localPaddings.large)
        )
        Spacer(modifier = Modifier.width(HGTheme.localPaddings.small))
        Text(stringResource(R.string.userauth_current_auth_method_google))
    }
}
