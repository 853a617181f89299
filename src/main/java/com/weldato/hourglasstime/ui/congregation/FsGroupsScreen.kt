/*
 * Shows a pull-to-refresh list of groups. Each group has a pinned header and one row per member,
 * and the group's overseer and assistant are marked with icons that a legend at the top explains.
 * FsGroupsScreen gets the view model from Koin, reads its UI state and error message, and hands
 * them to the stateless FsGroupsContent along with callbacks for going back and refreshing. A pull
 * calls the view model's refresh, and the state's loading flag drives the spinner.
 */
package com.weldato.hourglasstime.ui.congregation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.FSGroupWithMembers
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Destination<RootGraph>
@Composable
fun FsGroupsScreen(
    navigator: DestinationsNavigator,
) {
    // The state and error are read here and passed down, so FsGroupsContent never touches the view
    // model and can be called with any state value.
    val viewModel = koinViewModel<FsGroupsViewModel>()
    val uiState = viewModel.uiState
    val errorMessage = viewModel.errorMessage

    FsGroupsContent(
        uiState = uiState,
        errorMessage = errorMessage,
        onNavigateBack = { navigator.popBackStack() },
        onRefresh = viewModel::refresh,
    )
}

@Composable
private fun FsGroupsContent(
    uiState: FsGroupsViewModel.UIState,
    errorMessage: String?,
    onNavigateBack: () -> Unit,
    onRefresh: () -> Unit,
) {
    Screen(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    NavigationIconBack(onNavigateBack)
                },
                colors = hgTopAppBarColors(),
            )
        },
        errorMessage = errorMessage,
    ) { paddingValues ->
        val pullRefreshState = rememberPullRefreshState(
            refreshing = uiState.loading,
            onRefresh = onRefresh,
        )
        // The pullRefresh modifier sits on the Box rather than the list, so the indicator can
        // overlay the list. A pull past the threshold calls onRefresh, and the spinner stays up
        // while uiState.loading is true.
        Box(
            modifier = Modifier.pullRefresh(pullRefreshState)
        ) {
            LazyColumn(
                contentPadding = paddingValues,
            ) {
                // The legend is an ordinary first item, not a sticky one, so it scrolls away with
                // the list.
                item {
                    Legend()
                }
                // Groups appear in the order of uiState.groups, each as a header followed by its
                // members. A group with an empty members list still gets a header with no rows
                // under it.
                uiState.groups.forEach { group ->
                    stickyHeader(key = "g${group.id}") {
                        // The header stays pinned at the top while its group's rows scroll under
                        // it, until the next group's header pushes it off.
                        GroupHeader(group)
                    }
                    // Lazy list keys must be unique across the whole list: header keys carry a "g"
                    // and row keys their group's id, so group and user ids never collide.
                    items(group.members, key = { "${group.id}/${it.id}" }) { member ->
                        MemberRow(member, group)
                    }
                }
            }
            // The indicator is declared after the LazyColumn inside the Box, so it draws above the
            // list, centred at the top.
            PullRefreshIndicator(
                refreshing = uiState.loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

@Composable
private fun Legend() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // The legend uses the same two drawables as MemberRow, so changing an icon in one place
        // means changing it in the other.
        LegendRow(
            icon = R.drawable.ic_circle_filled,
            label = stringResource(R.string.fsgroup_overseer)
        )
        LegendRow(
            icon = R.drawable.ic_circle_half,
            label = stringResource(R.string.fsgroup_contextmenu_assistant)
        )
    }
}

@Composable
private fun LegendRow(icon: Int, label: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(vertical = 2.dp),
    ) {
        // The icon has no content description because the label text beside it already says what
        // it means.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = LocalContentColor.current,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
private fun GroupHeader(group: FSGroupWithMembers) {
    // The filled background keeps rows that scroll under a pinned header from showing through it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.secondary)
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = group.displayName,
            color = MaterialTheme.colorScheme.onSecondary,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

@Composable
private fun MemberRow(user: DelegateUser, group: FSGroupWithMembers) {
    // Roles are found by comparing the member's id with the group's overseer and assistant ids.
    val isOverseer = user.id == group.overseerId
    // The overseer check wins. If overseerId and assistantId are both 7, member 7 gets only the
    // filled circle. Members matching neither id get no icon.
    val isAssistant = !isOverseer && user.id == group.assistantId
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box is a fixed 20dp even when it is empty, so names line up whether or not a row has
        // an icon.
        Box(modifier = Modifier.size(20.dp)) {
            if (isOverseer) {
                Icon(
                    painter = painterResource(R.drawable.ic_circle_filled),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = LocalContentColor.current,
                )
            } else if (isAssistant) {
                Icon(
                    painter = painterResource(R.drawable.ic_circle_half),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = LocalContentColor.current,
                )
            }
        }
        // The spacer is wider here than in the legend because member icons are 20dp rather than
        // 16dp.
        Spacer(Modifier.width(8.dp))
        Text(
            text = user.displayName,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
