/*
 * Wraps a screen's content in the app theme and a Material 3 Scaffold that has a shared bottom
 * navigation bar, an optional error popup and an optional modal bottom sheet. Each call provides
 * its own remembered LazyListState through LocalLazyListState, so content below it can read that
 * state. The sheet's visibility is kept in saveable local state. That state follows the
 * showBottomSheet argument whenever the argument changes, and it is cleared once a dismiss request
 * has finished hiding the sheet. Content receives the scaffold paddings plus a small horizontal
 * inset.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.ErrorMessage
import com.weldato.hourglasstime.ui.utils.HGGlobalWindowSize
import com.weldato.hourglasstime.ui.utils.add
import kotlinx.coroutines.launch

/**
 * This default is used only outside any provider. Because it is a static local, providing a new
 * value recomposes the whole subtree instead of only the readers.
 */
val LocalLazyListState: ProvidableCompositionLocal<LazyListState> = staticCompositionLocalOf { LazyListState() }

/**
 * The caller decides when the sheet opens. The sheet lambda receives the same SheetState that
 * drives the ModalBottomSheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Screen(
        modifier: Modifier = Modifier,
        topBar: @Composable (() -> Unit) = {},
        floatingActionButton: @Composable () -> Unit = {},
        floatingActionButtonPosition: FabPosition = FabPosition.End,
        bottomSheetState: SheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true
        ),
        bottomSheet: @Composable ColumnScope.(sheetState: SheetState) -> Unit = {},
        showBottomSheet: Boolean = false,
        onDismissBottomSheet: () -> Unit = {},
        errorMessage: String? = null,
        content: @Composable (PaddingValues) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // rememberSaveable keeps the open flag across configuration changes. The first showBottomSheet
    // value only seeds it, and later values arrive through the effect below.
    val openBottomSheet = rememberSaveable { mutableStateOf(showBottomSheet) }
    // The effect re-runs only when showBottomSheet changes. For example, false to true opens the
    // sheet. If the user dismisses the sheet while the caller still passes true, it stays closed
    // until the caller passes false and then true again.
    LaunchedEffect(showBottomSheet) { openBottomSheet.value = showBottomSheet }

    HGTheme.DefaultTheme(windowSize = HGGlobalWindowSize.windowSize) {
        CompositionLocalProvider(LocalLazyListState provides rememberLazyListState()) {
            // The same nav controller is handed to BottomBar for tab navigation.
            val navController: NavHostController = MainActivity.LocalNavController.current
            // With no user session, every BottomBar flag becomes false and the pending count
            // becomes 0.
            Scaffold(
                    modifier = modifier.semantics { testTagsAsResourceId = true },
                    topBar = topBar,
                    bottomBar = {
                        val userSession = MainActivity.LocalUserSession.current
                        BottomBar(
                                isUnmanagedCongregation = userSession?.isUnmanagedCongregation() ?: false,
                                showSmpw = userSession?.showSmpw == true,
                                showPublishers = userSession?.showPublishers == true,
                                pendingAssignments = userSession?.pendingAssignments ?: 0,
                                navController = navController,
                        )
                    },
                    floatingActionButton = floatingActionButton,
                    floatingActionButtonPosition = floatingActionButtonPosition,
            ) { scaffoldPaddings ->
                var showError by remember(errorMessage) { mutableStateOf(errorMessage != null) }
                // showError is remembered per errorMessage. A different message resets it to true,
                // while acknowledging hides the popup until the message changes. Passing an
                // identical string again does not show it again.
                if (showError && errorMessage != null) {
                    ErrorMessage(
                            errorMessage = errorMessage,
                            acknowledgeText = stringResource(id = R.string.popup_error_button_ok),
                            onAcknowledgeClick = { showError = false },
                    )
                }
                // The scaffold paddings are combined with a tiny horizontal padding from the theme
                // before content receives them.
                content(scaffoldPaddings.add(PaddingValues(horizontal = HGTheme.localPaddings.tiny)))
                if (openBottomSheet.value) {
                    // This local shadows the modifier parameter, so the sheet gets only system bar
                    // padding and not the caller's modifier.
                    val modifier =
                            Modifier.systemBarsPadding()

                    ModalBottomSheet(
                            onDismissRequest = {
                                coroutineScope.launch { bottomSheetState.hide() }
                                        .invokeOnCompletion {
                                            // invokeOnCompletion also runs if the hide coroutine
                                            // is cancelled. The flag is cleared only when the
                                            // sheet really ended up hidden.
                                            if (!bottomSheetState.isVisible) {
                                                openBottomSheet.value = false
                                            }
                                            // This callback runs whether or not the hide
                                            // succeeded, so the caller is told of every dismiss
                                            // request.
                                            onDismissBottomSheet()
                                        }
                            },
                            modifier = modifier,
                            sheetState = bottomSheetState,
                    ) {
                        // Only the scaffold's left and right insets are reused, resolved as Ltr,
                        // and top and bottom are zero. imePadding keeps the sheet content above
                        // the on-screen keyboard.
                        Column(
                                modifier =
                                        Modifier.imePadding()
                                                .padding(
                                                        PaddingValues(
                                                                start =
                                                                        scaffoldPaddings.calculateLeftPadding(
                                                                                LayoutDirection
                                                                                        .Ltr
                                                                        ),
                                                                end =
                                                                        scaffoldPaddings.calculateRightPadding(
                                                                                LayoutDirection
                                                                                        .Ltr
                                                                        ),
                                                                top = 0.dp,
                                                                bottom = 0.dp
                                                        )
                                                ),
                        ) {
                            // The sheet content runs in the bottom sheet's own column scope
                            this@ModalBottomSheet.bottomSheet(bottomSheetState)
                        }
                    }
                }
            }
        }
    }
}
