/*
 * Gathers the filled Material icons the app uses under its own short names, so screens refer to
 * HGIcons.add and the like instead of Icons.Filled directly.
 */
package com.weldato.hourglasstime.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Phone
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's shared Material icons.
 */
object HGIcons {
    val add: ImageVector = Icons.Filled.Add
    val edit: ImageVector = Icons.Filled.Edit
    /**
     * The property is called account, but it is backed by AccountCircle.
     */
    val account: ImageVector = Icons.Filled.AccountCircle
    val phone: ImageVector = Icons.Filled.Phone
    val info: ImageVector = Icons.Filled.Info
}
