/*
 * Renders the publisher list screen. A view model state flow is collected and, once the session is
 * ready, passed to a stateless list composable that draws a searchable, pull-to-refresh list of
 * users grouped into sticky sections. The selected grouping decides the section headers, whether a
 * count badge appears and which subtitle each row carries. User actions go back out as callbacks
 * to the view model or the navigator. The sort menu and the reminders bottom sheet keep their open
 * state in local remembered flags.
 */
package com.weldato.hourglasstime.ui.publishers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.PublisherScreenDestination
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.publishers.PublishersListViewModel.PublishersListUIState
import com.weldato.hourglasstime.ui.publishers.PublishersListViewModel.UserGroupBy
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.HGLocale
import com.weldato.hourglasstime.ui.utils.Loading
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Registered as a navigation destination. It resolves its view model from Koin and maps each list
 * callback onto either a view model method or a navigator call, so the list composable itself
 * holds no view model reference.
 */
@Destination<RootGraph>
@Composable
fun PublishersListScreen(
    navigator: DestinationsNavigator,
) {
    val model: PublishersListViewModel = koinViewModel(parameters = { parametersOf() })
    // The flow is collected only while the lifecycle is at least started, and each new state
    // recomposes the screen.
    val state by model.uiState.collectAsStateWithLifecycle()
    if (state.isSessionReady) {
        // showDropdown is obtained by calling the view model each time this composable recomposes,
        // rather than being read from the state object.
        PublishersList(
            uiState = state,
            onRefreshUserList = {
                model.refreshUserList(it)
            },
            onSearchUser = {
                model.onSearchUser(it)
            },
            onSortSelected = {
                model.onSortSelected(it)
            },
            onUserClick = {
                navigator.navigate(PublisherScreenDestination(it.id))
            },
            onNavigateBack = {
                navigator.popBackStack()
            },
            showDropdown = model.shouldShowGroupDropdown()
        )
    } else {
        // Until the session is ready, the list and all of its callbacks are left out and only the
        // loading view is drawn.
        Loading(0L)
    }
}

/**
 * Holds no state except two local UI flags. All data comes from uiState and every user action is
 * reported through the callbacks, which is why the preview below can render it with no-op lambdas.
 */
@Composable
fun PublishersList(
    uiState: PublishersListUIState,
    onRefreshUserList: (Boolean) -> Unit,
    onSearchUser: (String) -> Unit,
    onSortSelected: (UserGroupBy) -> Unit,
    onUserClick: (User) -> Unit,
    onNavigateBack: () -> Unit,
    showDropdown: Boolean,
) {
    // Group labels resolved to text, sorted with the locale collator
    val groupedUserList = uiState.groupedUserList.keys.associateBy {
        // Keys are indexed by their display text, so two keys that render the same text collapse
        // into one entry and the last key wins. The map's iteration order, which the LazyColumn
        // follows below, is decided by the collator and not by the original key order.
        it.asString()
    }.toSortedMap(HGLocale.collator)

    // Controls the reminders bottom sheet. It is toggled by the top bar button and set back to
    // false both when the sheet is dismissed and when the reminders view calls back.
    var shouldShowSendViewExp by remember {
        mutableStateOf(false)
    }

    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = stringResource(R.string.publisherlist_title))
                },
                navigationIcon = {
                    if (uiState.showBackButton)
                        NavigationIconBack(onNavigateBack)
                },
                actions = {
                    if (uiState.canSendFSReminders) {
                        // Shown only when the state allows sending reminders. Each tap flips the
                        // sheet flag, so a second tap closes the sheet again.
                        IconButton(
                            onClick = { shouldShowSendViewExp = !shouldShowSendViewExp },
                            modifier = Modifier.padding(end = HGTheme.localPaddings.tiny)
                        ) {
                            Icon(painter = painterResource(R.drawable.field_service_alt_green), "Send field service reminders")
                        }
                    }
                    if (showDropdown) {
                        // Remembered inside the actions slot, so the menu's open state lasts only
                        // while the sort button stays in composition; hiding the button resets the
                        // menu to closed.
                        var showMenu by remember {
                            mutableStateOf(false)
                        }
                        IconButton(
                            onClick = { showMenu = !showMenu },
                            modifier = Modifier.padding(end = HGTheme.localPaddings.tiny)
                        ) {
                            Row {
                                Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.general_sort))
                                // Placing the menu inside the button's content anchors it to the
                                // sort icon.
                                DropdownMenu(
                                    expanded = showMenu,
                                    onDismissRequest = { showMenu = false }
                                ) {
                                    // Choosing an option reports it and closes the menu in the
                                    // same click.
                                    PublisherSortDropdownMenuItemOptions(
                                        selectedOption = uiState.groupBy,
                                        onClick = { groupBy ->
                                            onSortSelected(groupBy)
                                            showMenu = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                },
                colors = hgTopAppBarColors()
            )
        },
        content = { paddings ->
            val state = rememberPullRefreshState(
                refreshing = uiState.loading,
                onRefresh = {
                    onRefreshUserList(true)
                }
            )
            Column(modifier = Modifier.padding(paddingValues = paddings)) {
                // The search field is controlled: it shows uiState.searchText and sends each edit
                // to the view model, so the displayed text changes only when a new state arrives.
                SearchView(
                    searchText = uiState.searchText,
                    onSearchTextChanged = { onSearchUser(it) }
                )
                // The Box carries the pull gesture for the list and stacks the refresh indicator
                // on top of it.
                Box(
                    modifier = Modifier.pullRefresh(state)
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        // group is the display text and groupName is the original key used to
                        // fetch that section's users. The lookup falls back to an empty list, so
                        // the header still renders with no rows under it.
                        groupedUserList.forEach { (group, groupName) ->
                            val usersInGroup = uiState.groupedUserList[groupName] ?: emptyList()
                            stickyHeader {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(MaterialTheme.colorScheme.background),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(text = group, fontWeight = FontWeight.Bold)
                                    // Every grouping except by name shows a count badge; for
                                    // example, a section with 4 users shows "4" in a pill-shaped
                                    // badge in the secondary color.
                                    if (uiState.groupBy != UserGroupBy.Name) {
                                        val count = usersInGroup.size.toString()
                                        Text(
                                            modifier = Modifier
                                                .background(
                                                    MaterialTheme.colorScheme.secondary,
                                                    RoundedCornerShape(50)
                                                )
                                                .padding(
                                                    horizontal = HGTheme.localPaddings.default,
                                                )
                                            ,
                                            text = count,
                                            color = MaterialTheme.colorScheme.onSecondary
                                        )
                                    }
                                }
                            }
                            // Rows are given no explicit key, so they are identified by their
                            // position in the list.
                            items(
                                items = usersInGroup
                            ) { item ->
                                HGPublisher(
                                    user = item,
                                    onUserClick = onUserClick,
                                    subtitle = when(uiState.groupBy) {
                                        // The subtitle depends on the grouping. Under Appointment
                                        // it is the user's main group as text, which may be null;
                                        // under Group it repeats the display name; the other
                                        // groupings show none.
                                        UserGroupBy.Name -> null
                                        UserGroupBy.Appointment -> item.determineMainGroup().group?.asString()
                                        UserGroupBy.Group -> item.displayName
                                        UserGroupBy.Gender -> null
                                        UserGroupBy.Status -> null
                                    }
                                )
                            }
                        }

                        // Adds 80 dp of empty space after the last section so the final row can be
                        // scrolled up past the bottom edge.
                        item {
                            Spacer(modifier = Modifier.height(80.dp))
                        }
                    }

                    // Declared after the list so it draws above it. It reads the same loading flag
                    // as the pull state, so it shows whenever uiState.loading is true, whatever
                    // started the load.
                    PullRefreshIndicator(
                        refreshing = uiState.loading,
                        state = state,
                        modifier = Modifier.align(Alignment.TopCenter)
                    )
                }
            }

        },
        bottomSheet = {
            SendFSRemindersView {
                // The reminders view's callback only closes the sheet.
                shouldShowSendViewExp = false
            }
        },
        showBottomSheet = shouldShowSendViewExp,
        onDismissBottomSheet = {
            shouldShowSendViewExp = false
        }
    )
}

/**
 * Draws one publisher row. The whole row is clickable and passes the same user back, and the
 * divider is drawn after the ListItem, so each call produces both the row and its divider.
 */
@Composable
fun HGPublisher(
    user: User,
    onUserClick: (User) -> Unit,
    subtitle: String? = null,
) {
    ListItem(
        headlineContent = {
            Text(
                user.displayName,
            )
        },
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                onUserClick(user)
            },
        overlineContent = {
            subtitle?.let {
                // With a null subtitle the overline slot draws nothing.
                Text(text = it)
            }
        },
        supportingContent = {
            user.tags?.let {
                // The tags row is left out when tags is null.
                HGHorizontalTagsView(tags = it)
            }
        },
        leadingContent = {
            Icon(
                painter = painterResource(R.drawable.placeholder_publisher),
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .size(HGTheme.localHeights.listItemImageView),
                contentDescription = stringResource(R.string.userinput_profile_pic_label),
                tint = Color.Unspecified
            )
        }
    )
    // The divider starts 72 dp in from the start edge instead of spanning the full width.
    HorizontalDivider(modifier = Modifier.padding(start = 72.dp))
}

/**
 * Builds one menu item per UserGroupBy entry, in declaration order. Because the when below is
 * exhaustive, a new enum entry needs its own label branch before this compiles.
 */
@Composable
private fun PublisherSortDropdownMenuItemOptions(
    selectedOption: UserGroupBy,
    onClick: (UserGroupBy) -> Unit,
) {
    UserGroupBy.entries.forEach { option ->
        val text = when (option) {
            UserGroupBy.Name -> stringResource(R.string.general_name)
            UserGroupBy.Appointment -> stringResource(R.string.userinfo_appointment)
            UserGroupBy.Group -> stringResource(R.string.userinfo_group)
            UserGroupBy.Gender -> stringResource(R.string.userinfo_gender)
            UserGroupBy.Status -> stringResource(R.string.userinfo_publisher_type)
        }
        DropdownMenuItem(
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny), verticalAlignment = Alignment.CenterVertically) {
                    // The selected option shows a 16 dp check, and the others get a spacer of the
                    // same size so that all labels line up in one column.
                    if (option == selectedOption) {
                        Icon(Icons.Default.Check, text, Modifier.size(16.dp))
                    } else {
                        Spacer(Modifier.size(16.dp))
                    }
                    Text(
                        text
                    )
                }
                      },
            onClick = { onClick(option) }
        )
    }
}

/**
 * Renders the list in both light and dark themes with the session ready and loading off, leaving
 * the other state fields at their defaults.
 */
@PreviewLightDark
@Composable
private fun PublishersList_PreviewForm() {
    PreviewHelper(content = {
        PublishersList(
            uiState = PublishersListUIState(isSessionReady = true, loading = false),
            onRefreshUserList = {},
            onUserClick = {},
            onSearchUser = {},
            onNavigateBack = {},
            onSortSelected = {},
            showDropdown = true,
        )
    })
}
