/*
 * Renders a titled block whose body can be shown or hidden by tapping its header. Expansion is
 * controlled by the caller when isExpanded is given, and otherwise held in saved internal state.
 * Taps and a forced expansion go to onExpandedChange when it is set, and otherwise change the
 * internal state. A private header composable draws an arrow, the title and an optional trailing
 * slot, and AnimatedVisibility animates the body in and out.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Expandable section that can be used to show/hide content.
 *
 * @param modifier Modifier to be applied to the section.
 * @param title Title of the section.
 * @param isExpanded Expanded value of the section.
 * @param onExpandedChange Callback invoked when the section is expanded or collapsed.
 * @param isExpandedByDefault Whether the section is expanded by default. By default, the section is
 *   collapsed.
 * @param forceExpanded Force the section to be expanded.
 * @param sectionBackgroundColor Background color of the section.
 * @param contentBackgroundColor Background color of the section content.
 * @param sectionTrailingContent Trailing content of the section title.
 * @param content expandable content.
 */
@Composable
fun ExpandableSection(
    modifier: Modifier = Modifier,
    title: String,
    isExpanded: Boolean? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    isExpandedByDefault: Boolean = false,
    forceExpanded: Boolean = false,
    sectionBackgroundColor: Color = MaterialTheme.colorScheme.secondaryContainer,
    contentBackgroundColor: Color = MaterialTheme.colorScheme.background,
    sectionTrailingContent: @Composable ((isExpanded: Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
  // Internal fallback state, kept by rememberSaveable across recreation; it only affects display
  // when isExpanded is null.
  var internalIsExpanded by rememberSaveable { mutableStateOf(isExpandedByDefault) }
  // A non-null isExpanded always wins, so a caller passing a value must also update it through
  // onExpandedChange, or taps will not change what is shown.
  val expanded = isExpanded ?: internalIsExpanded

  // Keyed on forceExpanded, so this runs again only when that flag changes; switching it to false
  // does not collapse the section.
  LaunchedEffect(forceExpanded) {
    if (forceExpanded) {
      // invoke returns Unit, which is never null, so the run branch executes only when no callback
      // was supplied.
      onExpandedChange?.invoke(true) ?: run { internalIsExpanded = true }
    }
  }

  Column(
      modifier =
          modifier
              .background(sectionBackgroundColor)
              .fillMaxWidth()) {
        ExpandableSectionTitle(
            modifier =
                Modifier.clickable {
                  // The callback receives the negation of the displayed value, e.g. expanded=false
                  // sends true; with no callback, the internal flag flips instead.
                  onExpandedChange?.invoke(!expanded)
                      ?: run { internalIsExpanded = !internalIsExpanded }
                },
            isExpanded = expanded,
            title = title,
            trailingContent = sectionTrailingContent,
        )

        // visible follows the same resolved value as the header arrow, so the icon and the body
        // stay in step.
        AnimatedVisibility(
            visible = expanded,
            modifier = Modifier.fillMaxWidth(),
        ) {
          Column(
              modifier =
                  Modifier
                      .background(contentBackgroundColor)
                      .fillMaxWidth()) {
                content()
              }
        }
      }
}

/**
 * Draws the header row; the clickable modifier from ExpandableSection lands on the inner Row, not
 * on the outer Box.
 */
@Composable
private fun ExpandableSectionTitle(
    modifier: Modifier = Modifier,
    isExpanded: Boolean,
    title: String,
    trailingContent: @Composable ((isExpanded: Boolean) -> Unit)? = null,
) {
  // The Box lets the title row and the trailing slot share one line, anchored at start and end, so
  // a long title can run under the trailing content.
  Box(
      modifier =
          Modifier.padding(horizontal = HGTheme.localPaddings.tiny).fillMaxWidth()) {

        // Title
        Row(
            modifier = modifier.align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
            verticalAlignment = Alignment.CenterVertically) {
              // Points up while expanded and down while collapsed, and is decorative with no
              // content description.
              Icon(
                  imageVector =
                      if (isExpanded) Icons.Rounded.KeyboardArrowUp
                      else Icons.Rounded.KeyboardArrowDown,
                  tint = MaterialTheme.colorScheme.onPrimaryContainer,
                  contentDescription = null,
                  modifier = Modifier.size(HGTheme.localPaddings.doubleDefault),
              )

              Text(
                  text = title,
                  color = MaterialTheme.colorScheme.onSecondaryContainer,
                  style = MaterialTheme.typography.titleLarge,
              )
            }

        // Trailing content
        Box(
            modifier = Modifier.align(Alignment.CenterEnd).minimumInteractiveComponentSize(),
            contentAlignment = Alignment.CenterEnd) {
              // The trailing slot gets the current expanded state and is kept at least the minimum
              // touch size even when it is empty.
              trailingContent?.invoke(isExpanded)
            }
      }
}

@HGPreview
@Composable
private fun Preview_ExpandableSection() {
  // Uncontrolled preview: no isExpanded or callback, so a tap toggles the internal state starting
  // from collapsed.
  PreviewHelper {
    ExpandableSection(
        title = "Expandable Section",
        isExpandedByDefault = false,
        content = { androidx.compose.material3.Text(text = "Expandable content") },
    )
  }
}

@HGDarkPreview
@Composable
private fun Preview_ExpandableSectionDark() {
  // Same uncontrolled preview, passing true to PreviewHelper under the dark preview annotation.
  PreviewHelper(true) {
    ExpandableSection(
        title = "Expandable Section",
        isExpandedByDefault = false,
        content = { androidx.compose.material3.Text(text = "Expandable content") },
    )
  }
}
