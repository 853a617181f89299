/*
 * Renders a full-width list row with a text label and a trailing switch that reports toggles
 * through a callback, plus two previews of the off and on states.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.weldato.hourglasstime.ui.helpers.PreviewHelper

/**
 * The switch only displays value and keeps no state of its own, so the caller must update value
 * inside onCheckedChange for the switch to change.
 */
@Composable
fun LabelWithToggleValue(label:String, value:Boolean, enabled:Boolean = true, readOnly:Boolean = false, onCheckedChange:(Boolean)->Unit) {
    ListItem(
        headlineContent={Text(label)},
        modifier=Modifier.fillMaxWidth(),
        trailingContent={
            Switch(
                checked=value,
                onCheckedChange=onCheckedChange,
                enabled=enabled&&!readOnly, //<--if readOnly==true then is false, disables
            )
        }
    )
}

/**
 * Previews pass an empty callback, so tapping the switch leaves it unchanged.
 */
@Composable @Preview
private fun LabelWithToggleValue_Preview1() = PreviewHelper { LabelWithToggleValue("0",false){} }

@Composable @Preview
private fun LabelWithToggleValue_Preview2() = PreviewHelper { LabelWithToggleValue("0",true){} }
