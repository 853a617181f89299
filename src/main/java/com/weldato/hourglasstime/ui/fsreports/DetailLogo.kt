/*
 * Draws the hourglass logo at 128 dp, centred in all the space its parent gives, with an optional
 * line of text beneath it. Two private previews show it without and with a message, each on white
 * and on black with night mode, inside PreviewHelper.
 */
package com.weldato.hourglasstime.ui.fsreports

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper

/**
 * With no message passed, only the image is drawn, so this shows the bare logo.
 */
@Composable
@Preview(name = "Default Logo", showBackground = true, backgroundColor = 0XFFFFFFFF)
@Preview(
    name = "Default Logo Dark Mode",
    showBackground = true,
    backgroundColor = 0XFF000000,
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES
)
private fun DetailLogo_Preview() {
    PreviewHelper {
        DetailLogo()
    }
}

/**
 * Passing a message makes the spacer and text branch render below the image.
 */
@Composable
@Preview(name = "Logo with Message", showBackground = true, backgroundColor = 0XFFFFFFFF)
@Preview(
    name = "Logo with Message Dark Mode",
    showBackground = true,
    backgroundColor = 0XFF000000,
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES
)
private fun DetailLogo_PreviewWithMessage() {
    PreviewHelper {
        DetailLogo(message = "Loading...")
    }
}

@Composable
fun DetailLogo(
    message: String? = null
) {
    // Surface paints the Material theme's surface colour behind the column and sets the text's
    // content colour.
    Surface {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image is fixed at 128 dp square, and screen readers announce the Hourglass
            // string.
            Image(
                painter = painterResource(R.drawable.ic_hourglass_logo_brown),
                contentDescription = stringResource(R.string.Hourglass),
                modifier = Modifier.size(128.dp)
            )
            // Only null skips this branch; an empty string still adds the 16 dp gap and an empty
            // Text.
            if (message != null) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(message)
            }
        }
    }
}
