/*
 * Lays out three composable slots (a header that collapses, a header that stays visible, and a
 * body) and animates between an expanded and a collapsed arrangement as the user scrolls. A
 * Boolean swipeable state holds an offset between zero and the container height, and it is dragged
 * either directly or through a nested-scroll connection. That offset becomes a MotionLayout
 * progress between two constraint sets. The same connection is passed to every slot, so
 * scrollables inside them feed their deltas into the swipe state before and after consuming their
 * own.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.ExperimentalMotionApi
import androidx.constraintlayout.compose.MotionLayout

/**
 * Each slot lambda receives the shared connection so a scrollable inside it can attach it with
 * nestedScroll; only the body slot is required, and both headers default to empty.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMotionApi::class)
@Composable
fun MotionComposeHeader(
    modifier: Modifier = Modifier,
    scrollableHeader: @Composable BoxScope.(
        nestedScrollConnection: NestedScrollConnection
    ) -> Unit = {},
    fixedHeader: @Composable BoxScope.(
        nestedScrollConnection: NestedScrollConnection
    ) -> Unit = {},
    scrollableBody: @Composable BoxScope.(
        nestedScrollConnection: NestedScrollConnection
    ) -> Unit,
) {
    // True is the expanded anchor, so the header starts fully shown.
    val swipingState = rememberSwipeableState(initialValue = true)
    // Created once per composition of this function and bound to this swipe state, so all three
    // slots share one connection.
    val nestedScrollConnection = rememberNestedVerticalScrollConnection(swipingState)
    // The size comes first and the caller's modifier is chained after it, so the container always
    // tries to fill the space it is given.
    val modifierFillMaxSize = Modifier.fillMaxSize().then(modifier)
    BoxWithConstraints(
        modifier = modifierFillMaxSize
    ) {
        val heightPx = with(LocalDensity.current) {
            maxHeight.toPx()
        }
        // The offset runs from 0 (collapsed) to the full height (expanded). With a height of
        // 2000px, dragging up by 300px moves the offset from 2000 to 1700.
        val anchors = mapOf(0f to false, heightPx to true)
        val swipeableModifier = Modifier
            .fillMaxSize()
            .nestedScroll(nestedScrollConnection)
            .swipeable(
                state = swipingState,
                anchors = anchors,
                orientation = Orientation.Vertical,
                thresholds = { _, _ -> FractionalThreshold(0.5f) },
            )
        Box(
            modifier = swipeableModifier,
            contentAlignment = Alignment.TopStart
        ) {
            val scrollableHeaderId = "scrollable-header"
            val fixedHeaderId = "fixed-header"
            val scrollableBodyId = "scrollable-body"
            val constraintSetScrollExpanded = ConstraintSet {
                val refScrollableHeader = createRefFor(scrollableHeaderId)
                val refFixedHeader = createRefFor(fixedHeaderId)
                val refScrollableBody = createRefFor(scrollableBodyId)
                constrain(refScrollableHeader) {
                    width = Dimension.fillToConstraints
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                }
                constrain(refFixedHeader) {
                    width = Dimension.fillToConstraints
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(refScrollableHeader.bottom)
                }
                constrain(refScrollableBody) {
                    width = Dimension.fillToConstraints
                    top.linkTo(refFixedHeader.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
            }
            // In the collapsed set the scrollable header shrinks to zero height and the fixed
            // header moves to the parent top. The body stays linked below the fixed header in both
            // sets.
            val constraintSetScrollCollapsed = ConstraintSet {
                val refScrollableHeader = createRefFor(scrollableHeaderId)
                val refFixedHeader = createRefFor(fixedHeaderId)
                val refScrollableBody = createRefFor(scrollableBodyId)
                constrain(refScrollableHeader) {
                    width = Dimension.fillToConstraints
                    height = Dimension.value(0.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                }
                constrain(refFixedHeader) {
                    width = Dimension.fillToConstraints
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                }
                constrain(refScrollableBody) {
                    width = Dimension.fillToConstraints
                    top.linkTo(refFixedHeader.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
            }
            // SwipeProgress is relative to the target anchor, so it is mapped to a 0-to-1 value
            // where 0 means expanded and 1 means collapsed. Moving from 2000 toward false at 1700
            // gives a fraction of 0.15, so progress is 0.15. When settled on true, the fraction is
            // 1 and the target is true, giving 1 - 1 = 0.
            val progress = if (swipingState.progress.to.not()) {
                swipingState.progress.fraction
            } else {
                1f - swipingState.progress.fraction
            }
            MotionLayout(
                modifier = Modifier.fillMaxWidth(),
                start = constraintSetScrollExpanded,
                end = constraintSetScrollCollapsed,
                progress = progress,
            ) {
                // Each Box's layoutId must match the ids referenced in both constraint sets, or
                // MotionLayout cannot place it.
                Box(
                    modifier = Modifier.layoutId(scrollableHeaderId),
                ) {
                    scrollableHeader(nestedScrollConnection)
                }
                Box(
                    modifier = Modifier.layoutId(fixedHeaderId),
                ) {
                    fixedHeader(nestedScrollConnection)
                }
                Box(
                    modifier = Modifier.layoutId(scrollableBodyId),
                ) {
                    scrollableBody(nestedScrollConnection)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun <T> rememberNestedVerticalScrollConnection(
    swipingState: SwipeableState<T>
): NestedScrollConnection = remember {
    object : NestedScrollConnection {
        /**
         * Runs before the child scrolls, so whatever the swipe state takes here is no longer
         * available to the child.
         */
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val delta = available.y
            // Collapse the header before the body scrolls up
            return if (delta < 0) {
                // performDrag returns the part of the delta it actually applied, which is clamped
                // at the collapsed anchor. Once the offset reaches 0, nothing is consumed and the
                // body receives the full scroll.
                Offset(0f, swipingState.performDrag(delta))
            } else {
                Offset.Zero
            }
        }

        /**
         * Unlike onPreScroll, this passes leftovers in either direction to the drag, not only
         * positive ones.
         */
        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            // Expand the header with whatever scroll the body left over
            return Offset(0f, swipingState.performDrag(available.y))
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            // The leftover velocity lets the header snap to an anchor after a fling. The result is
            // then delegated to the interface's default implementation rather than reporting the
            // velocity as consumed.
            swipingState.performFling(velocity = available.y)
            return super.onPostFling(consumed, available)
        }
    }
}
