/*
 * Renders one selectable publisher row in a lazy list. invoke takes the user at the given index
 * and hands HGPublisher a select callback. addFutureAPAction builds that callback from the user,
 * the add callback and the shared bottom-sheet state.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.publishers.HGPublisher

class UserItemContent(
    private val items: List<User>,
    private val addFutureAP: (User) -> Unit,
    private val bottomSheetExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        val onSelect = addFutureAPAction(
            addFutureAP = addFutureAP,
            user = user,
            bottomSheetExpanded = bottomSheetExpanded,
        )
        HGPublisher(user, onSelect)
    }
}
