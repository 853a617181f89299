/*
 * Binds HGTagCategory's full entry list and Unknown fallback into the shared enum serializer.
 */
package com.weldato.hourglasstime.models

object HGTagCategorySerializer : EnumIgnoreUnknownSerializer<HGTagCategory>(
    HGTagCategory.entries.toTypedArray(),
    HGTagCategory.Unknown
)
