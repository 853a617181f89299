/*
 * Builds the app's home screen in Compose. HomeScreen gets a HomeViewModel from Koin, collects its
 * UI state, asks once for a whoami refresh and hands the state plus one navigate lambda to
 * HomeView. HomeView draws a pull-to-refresh scrolling column whose sections (info board,
 * territories, reports, assignments, cleaning, events) each appear only when their part of the
 * state holds data. Every tap inside goes through that same lambda, so the back-stack rules set in
 * HomeScreen apply to all of them. One bottom sheet is shared: assignment items write its content
 * and open flag into state kept in HomeView, and openTab opens external info board links.
 */
package com.weldato.hourglasstime.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.EventsScreenDestination
import com.weldato.hourglasstime.destinations.HomeScreenDestination
import com.weldato.hourglasstime.destinations.InfoBoardScreenDestination
import com.weldato.hourglasstime.destinations.MeetingsScreenDestination
import com.weldato.hourglasstime.destinations.PublisherScreenDestination
import com.weldato.hourglasstime.destinations.ReportSubmitDestination
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.destinations.TerritoriesDestination
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestination
import com.weldato.hourglasstime.destinations.UserProfileDestination
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.HGTagCategory
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.ui.assignments.AssignmentItem
import com.weldato.hourglasstime.ui.common.HGDividerInsetListItem
import com.weldato.hourglasstime.ui.common.hgCardColors
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.MonthReport
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.publishers.publisher.PublisherTabType
import com.weldato.hourglasstime.ui.smpw.SmpwInviteBanner
import com.weldato.hourglasstime.ui.territories.TerritoryReturnBy
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.formattedWeekRange
import com.weldato.hourglasstime.ui.utils.LinkifyText
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import java.time.LocalDate
import org.koin.compose.viewmodel.koinViewModel
import timber.log.Timber

@Composable
fun HomeScreen(navigator: DestinationsNavigator) {
    // koinViewModel scopes the view model to the current ViewModelStoreOwner, so recompositions
    // get the same instance and its state survives them.
    val model = koinViewModel<HomeViewModel>()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED; each new
    // HomeUIState value recomposes the screen.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val navController = MainActivity.LocalNavController.current
    // Back is intercepted. If the entry under home is the sign-in screen, popping would show
    // sign-in again, so the whole task's activities are finished instead. The cast requires
    // LocalContext to be an Activity.
    BackHandler {
        val activity = context as Activity
        val previousEntry = navController.previousBackStackEntry
        val previousRoute = previousEntry?.destination?.route
        // The match uses contains on the route string, so a route that embeds the sign-in route,
        // for example with arguments appended, still counts.
        if (previousRoute != null && previousRoute.contains(SignInViewScreenDestination.route)) {
            activity.finishAffinity()
        } else {
            navigator.popBackStack()
        }
    }
    // Keyed on the constant true, this runs once when HomeScreen enters composition, not on each
    // recomposition. It passes false here, while pull-to-refresh passes true.
    LaunchedEffect(true) { model.refreshWhoami(false) }
    // Each navigation from home pops back to home, which is kept because popUpTo is not inclusive,
    // and reuses an instance already on top. The stack stays at home plus one screen, and
    // restoreState brings back any saved state of a destination that was left earlier.
    val navigate = { direction: Direction ->
        navigator.navigate(direction) {
            this.popUpTo(HomeScreenDestination)
            this.launchSingleTop = true
            this.restoreState = true
        }
    }
    // HomeView receives only plain values and lambdas. forceRefresh calls refreshWhoami(true).
    HomeView(uiState, navigate, model.errorMessage, model::cleaningDisplayName, { model.refreshWhoami(true) })
}

/**
 * Stateless layout of the home content. While uiState.loading is true only a spinner shows.
 * Otherwise the sections render in a fixed order, each gated on its own state fields. The opt-in
 * covers the material pull-refresh APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HomeView(uiState: HomeViewModel.HomeUIState, onNavigate: (Direction) -> Unit, errorMessage: String?, cleaningDisplayName: (OtherSchedule) -> String, forceRefresh: () -> Unit) {
    // This holds the content a child shows in the shared bottom sheet. AssignmentItem sets it through
    // setBottomSheet and setShowBottomSheet.
    val dialogState = remember { mutableStateOf<@Composable ColumnScope.(SheetState) -> Unit>(`ComposableSingletons$HomeScreen`.`lambda$2018681414`) }
    // The open flag is kept apart from the sheet content so a child can set the content first and
    // then open the sheet.
    val isOpen = remember { mutableStateOf(false) }
    // Closing resets the content as well as the flag, so a previous child's sheet body is not kept
    // after the sheet closes.
    val dismiss = { dialogState.value = `ComposableSingletons$HomeScreen`.`lambda$_1448951528`; isOpen.value = false }
    // Screen receives the shared sheet and the error message. Its content lambda gets padding
    // values as it, which the column below uses.
    Screen(bottomSheet = dialogState.value, showBottomSheet = isOpen.value, onDismissBottomSheet = dismiss, errorMessage = errorMessage) {
        if (uiState.loading) {
            CircularProgressIndicator()
        } else {
            // The refresh state follows uiState.refreshing. A pull past the threshold calls
            // forceRefresh, and the indicator keeps spinning until the view model sets refreshing
            // back to false.
            val staleState = rememberPullRefreshState(uiState.refreshing, forceRefresh)
            Box(Modifier.fillMaxWidth().pullRefresh(staleState), contentAlignment = Alignment.TopStart) {
                // Only Screen's top and bottom padding are applied, so the column starts and ends
                // inside the area Screen leaves free while the width stays full.
                Column(
                    Modifier
                        .padding(PaddingValues(top = it.calculateTopPadding(), bottom = it.calculateBottomPadding()))
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny)
                ) {
                    SmpwInviteBanner()

                    HomeTopSection(onNavigate)

                    // The URL is trimmed before parsing, and the scheme is lowercased, so a value
                    // with leading spaces and the scheme HTTPS still shows the link row. Any other
                    // scheme, or none, shows nothing here.
                    uiState.infoBoardUrl?.let { url ->
                        val thing = Uri.parse(url.trim())
                        when (thing.scheme?.lowercase()) {
                            "http", "https" -> {
                                HomeHeaderRowInfoBoardURL(
                                    stringResource(R.string.general_information_board),
                                    destinationUri = thing,
                                    destinationTitle = stringResource(R.string.general_view)
                                )
                                HorizontalDivider()
                            }
                        }
                    }

                    // The in-app board row needs the server flag and a null infoBoardUrl. A URL
                    // with an unsupported scheme therefore hides both rows.
                    if (uiState.hasHGInfoBoard && uiState.infoBoardUrl == null)
                        HomeHeaderRow(
                            stringResource(R.string.general_information_board), destination = InfoBoardScreenDestination, onNavigate = onNavigate,
                            leadingContent = `ComposableSingletons$HomeScreen`.`lambda$506364686`)

                    if (uiState.userTerritories.isNotEmpty()) {
                        HomeHeaderRow(
                            stringResource(R.string.schedules_territory_territories),
                            destination = TerritoriesDestination, destinationTitle = stringResource(R.string.schedules_fill_all),
                            onNavigate = onNavigate)

                        // sorted() uses the natural ordering of the territory entries. The index
                        // counts along the sorted list, so the last check below matches the last
                        // row drawn.
                        uiState.userTerritories.sorted().forEachIndexed { index, user ->

                            val img = painterResource(R.drawable.territory)
                            // The user's own checkouts show the checkout date, and a null start
                            // gives a null overline. Entries held by anyone else are labelled as
                            // shared.
                            val title = if (user.userId == uiState.authenticatedUser?.id) {
                                user.start?.formattedLocalDate()?.let { stringResource(R.string.schedules_territory_checked_out, it) }
                            } else stringResource(R.string.general_shared)
                            HGListItem(
                                img,
                                modifier = Modifier.clickable { onNavigate(TerritoryDetailScreenDestination(user.territory.id)) },
                                overline = title,
                                headline = user.territory.description,
                                supportingContent = {
                                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                                        // A null tag list skips the row. The territory shows only
                                        // Territory-category tags and the record only
                                        // TerritoryRecord-category tags, and a filtered list that
                                        // ends up empty is still passed on.
                                        user.territory.tags?.filter { it.category == HGTagCategory.Territory }?.let { tags -> HGHorizontalTagsView(tags = tags) }
                                        user.tags?.filter { it.category == HGTagCategory.TerritoryRecord }?.let { tags -> HGHorizontalTagsView(tags = tags) }

                                        // The return-by line appears only for territories with no
                                        // parent (parentId null or 0) that have a start date.
                                        if ((user.territory.parentId ?: 0) == 0) {
                                            user.start?.let {
                                                TerritoryReturnBy(startDate = it)
                                            }
                                        }
                                        user.notes?.let { LinkifyText(it) }
                                    }
                                }
                            )
                            // Dividers go between items only. With 3 territories, indexes 0 and 1
                            // get one and index 2 does not.
                            if(index != (uiState.userTerritories.size - 1)) HGDividerInsetListItem()
                        }
                        HorizontalDivider()
                    }

                    // The section needs the publisher flag, at least one report and hideReports
                    // false. The == true check also proves authenticatedUser is non-null, which
                    // lets the id reads below compile.
                    if (uiState.authenticatedUser?.isPublisher == true && uiState.reportList.isNotEmpty() && !uiState.hideReports) {
                        HomeHeaderRow(
                            stringResource(R.string.nav_publisher_my_reports),
                            PublisherScreenDestination(uiState.authenticatedUser.id, PublisherTabType.Reports),
                            stringResource(R.string.schedules_fill_all),
                            onNavigate
                        )

                        // At most three reports are shown. With 5 reports endIndex is min(4, 2) =
                        // 2 and slice(0..2) keeps three; with 2 reports endIndex is 1. The
                        // isNotEmpty guard above keeps endIndex from being -1.
                        val endIndex = minOf((uiState.reportList.size - 1), 2)
                        uiState.reportList.slice(0..endIndex).forEachIndexed { index, report ->
                            val onReport =  { monthlyReport: Report ->
                                onNavigate(ReportSubmitDestination(uiState.authenticatedUser.id, monthlyReport.month.toString(), monthlyReport.year.toString()))
                            }
                            // The fourth argument is true only for the last shown row, which is
                            // how MonthReport knows it ends the list.
                            MonthReport(report, false, onReport, index == endIndex, uiState.hideReportHours)
                        }

                        HorizontalDivider()
                    }

                    if (uiState.assignmentList.isNotEmpty()) {
                        // Without an authenticated user, the link falls back to publisher id 0.
                        HomeHeaderRow(
                            stringResource(R.string.schedules_assignment_list_title),
                            PublisherScreenDestination(uiState.authenticatedUser?.id ?: 0, PublisherTabType.Assignments),
                            stringResource(R.string.schedules_fill_all),
                            onNavigate)

                        // The second argument is a no-op. The two setters write into HomeView's
                        // shared sheet state, so an assignment item can fill and open the sheet.
                        uiState.assignmentList.forEach { entry ->
                            AssignmentItem(entry, {_,_ ->}, Modifier.padding(horizontal = HGTheme.localPaddings.tiny),
                                setBottomSheet = { dialogState.value = it }, setShowBottomSheet = { isOpen.value = it })
                        }
                        HorizontalDivider()
                    }

                    if (uiState.cleaningList.isNotEmpty()) {
                        HomeHeaderRow(
                            stringResource(R.string.schedules_cleaning_title),
                            onNavigate = onNavigate)
                        // A horizontal LazyRow can sit inside the vertically scrolling column.
                        // Keys must be unique within the row, so two cleaning entries with the
                        // same id would fail, and the prefix keeps keys readable apart from event
                        // keys.
                        LazyRow {
                            items(uiState.cleaningList, key = { "homeClean_${it.id}" }) { cleaning ->
                                cleaningItem(cleaning, cleaningDisplayName)
                            }
                        }
                        HorizontalDivider()
                    }

                    // Events are the last section, so no divider follows them.
                    if (uiState.eventList.isNotEmpty()) {
                        HomeHeaderRow(
                            stringResource(R.string.schedules_events_title),
                            onNavigate = onNavigate)
                        LazyRow {
                            items(uiState.eventList, key = { "homeEvent_${it.id}" }) { event ->
                                eventItem(event, onNavigate)
                            }
                        }
                    }
                }
                // Drawn after the column in the same Box, the indicator overlays the content at
                // the top center.
                PullRefreshIndicator(uiState.refreshing, staleState, Modifier.align(Alignment.TopCenter))
            }
        }
    }
}

/**
 * The header shows a sand image at most 200dp tall, cropped to fill. A profile button sits at the
 * top right, and the current week and a meetings button sit along the bottom.
 */
@Composable
fun HomeTopSection(onNavigate: (Direction) -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 200.dp),
        contentAlignment = Alignment.TopStart) {
        Image(
            painterResource(R.drawable.sandheader),
            null,
            Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop)

        // SpaceBetween pushes the profile row to the top edge and the schedule row to the bottom
        // edge of the image.
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                IconButton(
                    onClick = { onNavigate(UserProfileDestination) },
                    colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black),
                    modifier = Modifier.clip(CircleShape),
                    content = `ComposableSingletons$HomeScreen`.`lambda$_1114713522`,
                )
            }

            Row(
                Modifier
                    .padding(HGTheme.localPaddings.tiny)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Column(Modifier) {
                        Text(
                            stringResource(R.string.schedules_schedule), color = Color.White,
                            style = MaterialTheme.typography.bodyMedium)
                        // The date is read on each recomposition in the device's default time
                        // zone, so the week range follows the current day.
                        val now = LocalDate.now()
                        Text(
                            now.formattedWeekRange(), color = Color.White,
                            style = MaterialTheme.typography.titleLarge)
                    }
                    Button(onClick = { onNavigate(MeetingsScreenDestination) }) { Text(stringResource(R.string.general_meetings)) }
            }
        }
    }
}

/**
 * Has three modes: with no destination it shows only the title; with a destination and no
 * destinationTitle the whole row is clickable and ends in a chevron; with both, only the
 * TextButton navigates.
 */
@Composable
fun HomeHeaderRow(
    title: String, destination: Direction? = null, destinationTitle: String? = null,
    onNavigate: (Direction) -> Unit, leadingContent: (@Composable () -> Unit)? = null) {
    val clickable =
        if (destination != null && destinationTitle == null)
            Modifier.clickable { onNavigate(destination) }
        else
            Modifier

    Row(
        Modifier
            .padding(horizontal = HGTheme.localPaddings.tiny)
            .then(clickable),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {

        // Optional leading content is followed by a 12dp gap before the title.
        leadingContent?.invoke()
        if (leadingContent != null) {
            Spacer(Modifier.padding(end = 12.dp))
        }

        Text(title, style = MaterialTheme.typography.titleLarge)
        // The weighted spacer takes the leftover width, pushing the chevron or button to the row's
        // end.
        Spacer(Modifier.weight(1f))
        if (destination != null) {
            if (destinationTitle == null) Icon(painterResource(R.drawable.chevron_right), null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            else TextButton({ onNavigate(destination) }) { Text(destinationTitle, style = MaterialTheme.typography.titleMedium) }
        }
    }
}

/**
 * Like HomeHeaderRow, but the button opens an external Uri through openTab instead of navigating.
 * Its label falls back to the fill-all string.
 */
@Composable
fun HomeHeaderRowInfoBoardURL(title: String, destinationUri: Uri, destinationTitle: String? = null) {
    Row(
        Modifier
            .padding(horizontal = HGTheme.localPaddings.tiny),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {

        Text(title, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.weight(1f))

        // The context is read during composition because the onClick lambda cannot read
        // composition locals.
        val ctx = LocalContext.current
        TextButton(
            { openTab(ctx, destinationUri) }
            ) {
            Text(destinationTitle ?: stringResource(R.string.schedules_fill_all), style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * Tries a Chrome custom tab first. If that throws, it builds a plain ACTION_VIEW intent and starts
 * it only when some activity resolves it. When nothing resolves it, nothing opens, and failures
 * are only logged.
 */
fun openTab(context: Context, uri: Uri) {
    val customTabBuilder = CustomTabsIntent.Builder()
    customTabBuilder.setShowTitle(true)
    customTabBuilder.setInstantAppsEnabled(true)
    val intentCustTab = customTabBuilder.build()
    if (runCatching {
            // Pinning the package to Chrome means launchUrl throws ActivityNotFoundException when
            // Chrome is absent. runCatching turns that into the failure that selects the fallback.
            intentCustTab.intent.setPackage("com.android.chrome")
            intentCustTab.launchUrl(context, uri) }
            .onFailure { Timber.d(it, "unable to launch custom tab") }
            .isFailure) {

        // fall back to a plain browser intent
        Intent(Intent.ACTION_VIEW, uri)
            .takeIf { it.resolveActivity(context.packageManager) != null }?.also {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity)
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // A failure here is caught and logged, so the tap simply does nothing.
                runCatching { context.startActivity(it) }
                    .onFailure { thrown -> Timber.d(thrown, "unable to launch regular browser Intent")
                }
            }
    }
}

/**
 * A card of the home screen's cleaning row: the dates, the label and who is assigned.
 */
@Composable
private fun cleaningItem(cleaning: OtherSchedule, cleaningDisplayName: (OtherSchedule) -> String) {
    Card(Modifier.padding(HGTheme.localPaddings.tiny), colors = hgCardColors()) {
        Column(Modifier.padding(HGTheme.localPaddings.small)) {
            Text(cleaning.dateDisplay, style = MaterialTheme.typography.titleMedium)
            cleaning.label?.let { Text(it) }
            // The assignee text comes from the view model's cleaningDisplayName, passed down as a
            // function.
            Text(cleaningDisplayName(cleaning))
        }
    }
}

/**
 * A card of the home screen's events row; a tap opens the events screen.
 */
@Composable
private fun eventItem(event: Event, onNavigate: (Direction) -> Unit) {
    // The whole card is clickable and opens the general events screen, not one tied to this event.
    Card(
        Modifier
            .padding(HGTheme.localPaddings.tiny)
            .clickable { onNavigate(EventsScreenDestination) },
        colors = hgCardColors()
    ) {
        Column(Modifier.padding(HGTheme.localPaddings.small)) {
            Text(event.description(), style = MaterialTheme.typography.titleMedium)
            Text(event.dateDescription)
        }
    }
}
