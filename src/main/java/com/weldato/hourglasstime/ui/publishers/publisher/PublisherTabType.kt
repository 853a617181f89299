package com.weldato.hourglasstime.ui.publishers.publisher

/**
 * The tabs of a publisher's record, in the order they are shown.
 */
enum class PublisherTabType {
    Reports,
    Assignments,
    PublisherDetails,
    Absences
}
