/*
 * A stateless, full-width, single-line outlined field with a leading search icon and a localized
 * placeholder.
 */
package com.weldato.hourglasstime.ui.publishers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Single-line search field. It holds no text of its own: it shows [searchText] (null as empty)
 * and hands every change to [onSearchTextChanged].
 */
@Composable
fun SearchView(
    searchText: String?,
    onSearchTextChanged: (String) -> Unit,
) {
    // value comes only from searchText, so the caller has to store each change and pass it back
    // in. Otherwise typed characters vanish on the next recomposition. No content description is
    // set, because the icon is decorative.
    OutlinedTextField(
        value = searchText ?: "",
        onValueChange = onSearchTextChanged,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = HGTheme.localPaddings.default, vertical = HGTheme.localPaddings.tiny),
        placeholder = { Text(text = stringResource(R.string.search_hint)) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        singleLine = true,
    )
}
