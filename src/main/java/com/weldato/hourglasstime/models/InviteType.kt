package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * How an invite is delivered; with Email the server sends it, without a type the app shares the
 * link itself.
 */
@Serializable
enum class InviteType {
    Email
}
