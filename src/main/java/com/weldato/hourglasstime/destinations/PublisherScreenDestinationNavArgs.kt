/*
 * Holds the publisher screen's arguments: a required userId and a tab type defaulting to null.
 */
package com.weldato.hourglasstime.destinations

import com.weldato.hourglasstime.ui.publishers.publisher.PublisherTabType

data class PublisherScreenDestinationNavArgs(val userId: Int, val showOnlyPublisherTabType:
PublisherTabType? = null)
