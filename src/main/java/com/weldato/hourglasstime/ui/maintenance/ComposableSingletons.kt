package com.weldato.hourglasstime.ui.maintenance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

// Button content: save icon, a small gap, then the "done" label
internal val saveButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.save),
        contentDescription = null,
    )

    Spacer(
        modifier = Modifier.padding(HGTheme.localPaddings.tiny),
    )

    Text(
        text = stringResource(R.string.general_done),
    )
}
