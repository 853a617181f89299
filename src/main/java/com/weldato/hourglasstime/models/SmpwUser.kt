/*
 * Holds one user record decoded from JSON, with SerialName mapping snake_case keys such as
 * "firstname" or "per_day" onto camelCase properties. Nested zone, congregation and tag objects
 * are decoded along with it. Two lazy properties derive a display name and a single contact phone
 * from the stored fields on first read.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.utils.userDisplayName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only langs and tags have defaults, so an absent "langs" or "tags" key decodes to an empty list.
 * Under the default Json settings, every other key must be present in the input or decoding fails,
 * even for the nullable properties.
 */
@Suppress("PropertyName")
@Serializable
data class SmpwUser(
    val id: Int,
    @SerialName("firstname") val firstName: String?,
    @SerialName("lastname") val lastName: String?,
    @SerialName("middlename") val middleName: String?,
    val sex: String,
    val appt: String?,
    val email: String?,
    @SerialName("cellphone") val cellPhone: String?,
    @SerialName("homephone") val homePhone: String?,
    @SerialName("otherphone") val otherPhone: String?,
    @SerialName("congregations_id") val congregationsId: Int?,
    @SerialName("smpw_root_zone_id") val smpwRootZoneId: Long?,
    val status: String?,
    val suffix: String?,
    @SerialName("loginemail") val loginEmail: String?,
    @SerialName("lastlogin") val lastLogin: String?,
    @SerialName("locales_id") val localesId: Int?,

    @SerialName("key_man") val keyMan: Boolean,
    val e2e: Boolean,
    @SerialName("photo_key") val photoKey: String,

    @SerialName("whatsapp_msg") val whatsAppMSG: Boolean,
    @SerialName("sms_msg") val smsMSG: Boolean,
    @SerialName("signal_msg") val signalMSG: Boolean,
    @SerialName("email_msg") val emailMSG: Boolean,

    @SerialName("hide_contact") val hideContact: Boolean,

    @SerialName("whatsapp_number") val whatsappNumber: String?,
    @SerialName("signal_number") val signalNumber: String?,

    @SerialName("smpw_root_zone") val smpwRootZone: SmpwZone?,

    @SerialName("langs") val langs: List<String> = emptyList(),

    @SerialName("per_day") val perDay: Int,
    @SerialName("per_week") val perWeek: Int,
    @SerialName("per_month") val perMonth: Int,
    val notes: String,
    @SerialName("scheduling_notes") val schedulingNotes: String,

    @SerialName("ec_info") val emergencyContactInfo: String,

    @SerialName("tags")
    val tags: List<HGTag> = emptyList(),

    @SerialName("congregation")
    val congregation: RedactedCongregation?,
    @SerialName("cong_managed")
    val congManaged: Boolean,

    @SerialName("googleauth")
    val googleAuth: Boolean,
    @SerialName("appleauth")
    val appleAuth: Boolean,
) {
    // Computed once, on first read, with whatever HGGlobals.displayNameFormat holds at that
    // moment. A later change to the format does not refresh a name already built. A copy() starts
    // uncomputed and reads the format again.
    val displayName: String by lazy {
        // Passes the four stored name parts in order, first, middle, last and suffix, with null as
        // the fifth argument.
        HGGlobals.displayNameFormat.userDisplayName(firstName, middleName, lastName, suffix, null)
    }

    // first available of cell, home, other
    val phone: String? by lazy { this.cellPhone ?: this.homePhone ?: this.otherPhone }
}
