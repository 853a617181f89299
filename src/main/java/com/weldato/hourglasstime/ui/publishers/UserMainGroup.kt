package com.weldato.hourglasstime.ui.publishers

import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.utils.UIStringOrResource

/**
 * The group a publisher is first known by: the appointment (elder, ministerial servant), else the
 * publisher status. Null when the user has neither.
 */
data class UserMainGroup(val group: UIStringOrResource?)

fun User.determineMainGroup(): UserMainGroup =
    UserMainGroup((appointment?.toResource() ?: status?.toResource())?.let { UIStringOrResource.StringResource(it) })
