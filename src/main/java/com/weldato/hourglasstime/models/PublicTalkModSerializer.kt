/*
 * Serializer for PublicTalkMod, built from every enum entry with None passed as the default.
 */
package com.weldato.hourglasstime.models

object PublicTalkModSerializer: EnumIgnoreUnknownSerializer<PublicTalkMod>(PublicTalkMod.entries.toTypedArray(), PublicTalkMod.None)
