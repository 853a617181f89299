/*
 * Supplies fixed composable lambdas for the territory servant screen: one unstyled title, four
 * section headers for lazy-list items, and a circular territory icon. Each lambda is built once as
 * a property of the object, so every caller reuses the same instance.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.CircularIcon

// Shared composable lambdas used by TerritoryServantView.
internal object `ComposableSingletons$TerritoryServantView` {
  /**
   * Has no receiver and no explicit style, so it takes the surrounding text style.
   */
  internal val `lambda$_1959624502`: @Composable () -> Unit =
      {
            Text(stringResource(R.string.schedules_territory_territories))
      }
  /**
   * The LazyItemScope receiver means it can only be invoked as lazy-list item content.
   */
  internal val `lambda$167899555`: @Composable LazyItemScope.() -> Unit =
      {
            Text(stringResource(R.string.schedules_territory_requests_for_territory), style = MaterialTheme.typography.titleMedium)
      }
  internal val `lambda$561017036`: @Composable LazyItemScope.() -> Unit =
      {
            Text(stringResource(R.string.schedules_territory_my_territories), style = MaterialTheme.typography.titleMedium)
      }
  internal val `lambda$108967513`: @Composable () -> Unit =
      {
            CircularIcon(painterResource(R.drawable.territory), "")
      }
  /**
   * Reuses the string from the plain title above, styled as a list header.
   */
  internal val `lambda$1942177323`: @Composable LazyItemScope.() -> Unit =
      {
            Text(stringResource(R.string.schedules_territory_territories), style = MaterialTheme.typography.titleMedium)
      }
  /**
   * Shows the general disabled string as a header.
   */
  internal val `lambda$1391311472`: @Composable LazyItemScope.() -> Unit =
      {
            Text(stringResource(R.string.general_disabled), style = MaterialTheme.typography.titleMedium)
      }
}
