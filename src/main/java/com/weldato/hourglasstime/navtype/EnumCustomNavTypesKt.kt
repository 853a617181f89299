/*
 * Shared nav type that passes PublisherTabType values as navigation arguments, resolving constants
 * through the enum's Java class.
 */
package com.weldato.hourglasstime.navtype

import com.weldato.hourglasstime.ui.publishers.publisher.PublisherTabType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsEnumNavType

val publisherTabTypeEnumNavType: DestinationsEnumNavType<PublisherTabType> =
    DestinationsEnumNavType(PublisherTabType::class.java)
