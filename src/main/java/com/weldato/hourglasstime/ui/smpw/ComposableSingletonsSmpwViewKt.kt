/*
 * Holds three composable lambdas as vals of a singleton object, so every caller shares the same
 * instances. One shows a text label, the other two show icons.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

// Shared composable lambdas used by the SMPW screen.
object `ComposableSingletons$SmpwView` {
  internal val `lambda$_593198510`: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.smpw_smpw))
  }

  internal val `lambda$_82087708`: @Composable () -> Unit = @Composable {
    // Passing null as the content description gives accessibility services no label for this
    // refresh icon.
    Icon(Icons.Default.Refresh, null)
  }

  internal val `lambda$2065170281`: @Composable () -> Unit = @Composable {
    // Unlike the refresh icon, this drawable icon takes its accessibility label from the
    // general_save string.
    Icon(painterResource(R.drawable.save), stringResource(R.string.general_save))
  }
}
