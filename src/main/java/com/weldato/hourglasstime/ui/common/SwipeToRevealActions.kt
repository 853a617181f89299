/*
 * A horizontal swipe gesture slides a piece of content sideways to uncover rows of tappable action
 * buttons behind it, on the start side, the end side or both. One Animatable pixel offset moves
 * the content. Each drag delta is added to it and clamped to the span of the resting anchors. When
 * the drag stops, the offset animates to the nearest anchor. The action buttons take the content's
 * measured height, and tapping one first animates the content closed and then runs that action.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Each action gets a slot actionWidth wide, so a side with n actions needs an offset of n times
 * actionWidth to be fully revealed.
 */
@Composable
fun SwipeToRevealActions(
    modifier: Modifier = Modifier,
    startActions: List<SwipeAction> = emptyList(),
    endActions: List<SwipeAction> = emptyList(),
    actionWidth: Dp = 64.dp,
    content: @Composable () -> Unit
) {
    // Animatable's snapTo and animateTo are suspending, so the drag callback, the button clicks
    // and the drag-stop handler all launch them in this scope.
    val scope = rememberCoroutineScope()

    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        // Offsets are kept in pixels, so the slot width is converted once; 64.dp at density 2
        // gives 128px.
        val actionWidthPx = with(density) { actionWidth.toPx() }

        // The value is positive when the content is shifted right to show the start actions, and
        // negative when it is shifted left to show the end actions.
        val offsetPx = remember { Animatable(0f) }
        // This stays 0 until the content box has been laid out once.
        var contentHeightPx by remember { mutableStateOf(0) }

        // Resting offsets: closed, end actions revealed (negative), start actions revealed (positive)
        val anchors = remember(endActions.size, startActions.size, actionWidthPx) {
            // For example, two end actions and one start action at 128px give anchors of 0, -256
            // and 128.
            val list = mutableListOf(0f)
            if (endActions.isNotEmpty()) list.add(-(endActions.size * actionWidthPx))
            if (startActions.isNotEmpty()) list.add(actionWidthPx * startActions.size)
            list
        }
        // These bound every drag. With no actions both are 0, so the content cannot move.
        val minAnchor = anchors.minOrNull() ?: 0f
        val maxAnchor = anchors.maxOrNull() ?: 0f

        // Worked example: at -200 with a delta of -100 and a minimum of -256, the offset is
        // clamped to -256. The callback is not suspending, so the snap is launched.
        val draggableState = rememberDraggableState { delta ->
            val newValue = (offsetPx.value + delta).coerceIn(minAnchor, maxAnchor)
            scope.launch { offsetPx.snapTo(newValue) }
        }

        // This matches the buttons to the content's measured height. Before that measurement
        // exists (height 0), the buttons keep their own size.
        val actionHeightModifier = remember(contentHeightPx, density) {
            if (contentHeightPx > 0) {
                Modifier.height(with(density) { contentHeightPx.toDp() })
            } else {
                Modifier
            }
        }

        if (startActions.isNotEmpty()) {
            // This row is emitted before the content box, so the content is drawn over it and
            // covers it until it is shifted aside.
            Row(
                modifier = Modifier.align(Alignment.CenterStart),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                startActions.forEach { action ->
                    Box(
                        modifier = actionHeightModifier
                            .width(actionWidth)
                            .background(action.background)
                            .clickable {
                                // onAction runs only after the close animation has finished, so
                                // the content is back at offset 0 when the action runs.
                                scope.launch {
                                    offsetPx.animateTo(0f, tween())
                                    action.onAction()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The Icon overload is picked by the icon's variant; both variants use the
                        // same size, tint and description.
                        when (val icon = action.icon) {
                            is SwipeActionIcon.PainterIcon -> Icon(
                                painter = icon.painter,
                                contentDescription = action.contentDescription,
                                modifier = Modifier.size(action.iconSize),
                                tint = action.iconTintColor
                            )
                            is SwipeActionIcon.Vector -> Icon(
                                imageVector = icon.imageVector,
                                contentDescription = action.contentDescription,
                                modifier = Modifier.size(action.iconSize),
                                tint = action.iconTintColor
                            )
                        }
                    }
                }
            }
        }

        if (endActions.isNotEmpty()) {
            // This mirrors the start row but is pinned to the end edge, where a negative offset
            // uncovers it.
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                endActions.forEach { action ->
                    Box(
                        modifier = actionHeightModifier
                            .width(actionWidth)
                            .background(action.background)
                            .clickable {
                                scope.launch {
                                    offsetPx.animateTo(0f, tween())
                                    action.onAction()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        when (val icon = action.icon) {
                            is SwipeActionIcon.PainterIcon -> Icon(
                                painter = icon.painter,
                                contentDescription = action.contentDescription,
                                modifier = Modifier.size(action.iconSize),
                                tint = action.iconTintColor
                            )
                            is SwipeActionIcon.Vector -> Icon(
                                imageVector = icon.imageVector,
                                contentDescription = action.contentDescription,
                                modifier = Modifier.size(action.iconSize),
                                tint = action.iconTintColor
                            )
                        }
                    }
                }
            }
        }

        // The content box comes last, so it sits on top. Its white background hides the action
        // rows until it is moved. The offset lambda reads the Animatable during placement.
        Box(
            modifier = Modifier
                .offset { IntOffset(offsetPx.value.roundToInt(), 0) }
                .draggable(
                    state = draggableState,
                    orientation = Orientation.Horizontal,
                    onDragStopped = {
                        scope.launch { settleToNearestAnchor(anchors, offsetPx) }
                    }
                )
                .background(Color.White)
                .onGloballyPositioned { coordinates ->
                    contentHeightPx = coordinates.size.height
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Caller content is drawn inside the draggable box, so it moves with the offset.
            content()
        }
    }
}

// Animates to whichever anchor is closest to the current offset
private suspend fun settleToNearestAnchor(
    anchorList: List<Float>,
    offsetPx: Animatable<Float, AnimationVector1D>
) {
    // The nearest anchor is chosen by absolute distance, and on a tie the earlier anchor in the
    // list wins. With anchors 0 and -256, an offset of -140 settles to -256 and an offset of -100
    // settles to 0.
    val target = anchorList.minByOrNull { anchor -> abs(anchor - offsetPx.value) } ?: 0f
    offsetPx.animateTo(target, animationSpec = tween())
}
