/*
 * Renders the bottom navigation bar, choosing which tabs appear from the congregation flags and
 * highlighting the tab whose top-level route matches where the navigation controller currently is.
 * Route strings are cut to their first segment before comparing, so a screen with arguments or
 * sub-paths still lights up its tab. The chosen route is held in saveable state and refreshed by
 * an effect each time the destination changes, except while the sign-in screen is showing. Tapping
 * an unselected tab navigates single-top, and the assignments tab shows a count badge when the
 * count is positive.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.models.BottomBarDestination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.utils.currentDestinationAsState
import com.ramcosta.composedestinations.utils.rememberDestinationsNavigator

/**
 * The flags are checked in order, so isUnmanagedCongregation overrides showSmpw, which overrides
 * showPublishers; pendingAssignments only affects the badge.
 */
@Composable
fun BottomBar(
    isUnmanagedCongregation: Boolean,
    showSmpw: Boolean,
    showPublishers: Boolean,
    pendingAssignments: Int,
    navController: NavController
) {

    // Strips query arguments and path segments, leaving the top-level route name
    val getMainRoute = remember {
        { fullRoute: String -> fullRoute.split("?").firstOrNull()?.split("/")?.firstOrNull() }
    }
    val navigator: DestinationsNavigator = navController.rememberDestinationsNavigator()
    // Starts from the controller's current route, or sign-in if there is none; a route like
    // "profile/42?tab=1" is stored as "profile".
    val selectedMainRoute = rememberSaveable {
        mutableStateOf<String?>(
            getMainRoute(
                navController.currentDestination?.route ?: SignInViewScreenDestination.route
            )
        )
    }

    // Reading this state recomposes the bar on every navigation change; it is null until the graph
    // has a destination, and then the saved selection is used instead.
    val currentEntry = navController.currentDestinationAsState().value?.route
    val currentMainRoute = getMainRoute(currentEntry ?: selectedMainRoute.value ?: SignInViewScreenDestination.route)

    LaunchedEffect(currentMainRoute) {
        // Ignoring sign-in keeps the previously selected tab highlighted while sign-in is shown.
        if (currentMainRoute == getMainRoute(SignInViewScreenDestination.route)) return@LaunchedEffect
        // A route such as "?x" reduces to "" and leaves the selection unchanged.
        if (!currentMainRoute.isNullOrEmpty()) {
            selectedMainRoute.value = currentMainRoute
        }
    }

    val destinations = when {
        isUnmanagedCongregation -> listOf(BottomBarDestination.Smpw, BottomBarDestination.UserProfile)
        showSmpw -> listOf(
            BottomBarDestination.Home,
            BottomBarDestination.Assignments,
            BottomBarDestination.Smpw,
            BottomBarDestination.Schedules,
            BottomBarDestination.Congregation
        )

        showPublishers -> listOf(
            BottomBarDestination.Home,
            BottomBarDestination.Assignments,
            BottomBarDestination.Schedules,
            BottomBarDestination.Publishers,
            BottomBarDestination.Congregation,
        )

        else -> listOf(
            BottomBarDestination.Home,
            BottomBarDestination.Assignments,
            BottomBarDestination.Schedules,
            BottomBarDestination.Congregation,
        )
    }

    NavigationBar {
        destinations.forEach { destination ->
            val selected = selectedMainRoute.value == getMainRoute(destination.direction.route)

            NavigationBarItem(
                selected = selected,
                onClick = remember(selected, navigator, destination) {
                    {
                        // Tapping the tab that is already selected does nothing.
                        if (!selected) {
                            navigator.navigate(destination.direction) {
                                // Avoids pushing a second copy of the destination when it is
                                // already on top of the back stack.
                                launchSingleTop = true
                            }
                        }
                    }
                },
                icon = {
                    if (destination == BottomBarDestination.Assignments && pendingAssignments > 0) {
                        // The badge shows the raw count, so a count of 5 displays "5"; zero or a
                        // negative count falls through to the plain icon.
                        BadgedBox(
                            badge = {
                                Badge {
                                    Text(text = "$pendingAssignments")
                                }
                            }
                        ) {
                            Icon(
                                painter = painterResource(id = destination.drawable),
                                contentDescription = stringResource(destination.label),
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    } else {
                        Icon(
                            painter = painterResource(id = destination.drawable),
                            contentDescription = stringResource(destination.label),
                            modifier = Modifier.size(24.dp)
                        )
                    }
                },
                label = {
                    BottomNavLabel(stringResource(destination.label))
                }
            )
        }
    }
}

@Composable
private fun BottomNavLabel(text: String) {
    // maxWidth here is the width the item gives the label, which the text below is forced to
    // exceed.
    BoxWithConstraints {
        // Unbounded wrapping plus a required width 24dp wider than the slot lets a long label
        // spill past its item, centred, on one line instead of wrapping or being squeezed.
        Text(
            text = text,
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .requiredWidth(maxWidth + 24.dp),
            fontSize = 9.sp,
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1
        )
    }
}
