/*
 * Supplies shared composable pieces for the home screen: bottom-sheet bodies that receive the
 * sheet's state, icons, and a text label. Being vals on an object, each lambda is allocated once
 * and passed by reference wherever it is used.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.CircularIcon

object `ComposableSingletons$HomeScreen` {
  /**
   * Empty sheet body: it takes the SheetState argument, ignores it and emits nothing.
   */
  internal val `lambda$2018681414`: @Composable ColumnScope.(SheetState) -> Unit = {
  }
  internal val `lambda$_1448951528`: @Composable ColumnScope.(SheetState) -> Unit = {
  }
  /**
   * Draws the docs drawable through the app's CircularIcon wrapper rather than a plain Icon.
   */
  internal val `lambda$506364686`: @Composable () -> Unit = {
    CircularIcon(painterResource(R.drawable.outline_docs_24))
  }
  /**
   * The fixed white tint replaces the icon's default content colour, so it stays white whatever
   * the surrounding theme.
   */
  internal val `lambda$_1114713522`: @Composable () -> Unit = {
    Icon(
      painterResource(R.drawable.user),
      stringResource(R.string.general_home),
      tint = Color.White
    )
  }
  internal val `lambda$1376007269`: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.general_view)
    )
  }
}
