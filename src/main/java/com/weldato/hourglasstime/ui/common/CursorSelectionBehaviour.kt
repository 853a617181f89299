package com.weldato.hourglasstime.ui.common

/// Cursor selection (determined when it should start or end)
enum class CursorSelectionBehaviour {
    /// Selection at the start of the text
    START,

    /// Selection at the end of the text
    END,

    /// Selection over all the text
    SELECT_ALL,
}
