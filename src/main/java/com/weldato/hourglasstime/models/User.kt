/*
 * A person's profile record: the constructor holds raw values, mostly nullable strings and ids,
 * and lazy properties derive status flags, parsed dates, a display name and initials from them on
 * first access. Each lazy value is computed once per instance, so a copy made with new field
 * values recomputes it, but the same instance keeps its first result. Users sort by display name
 * through the shared collator. The companion builds a name-only user from a DelegateUser and maps
 * change-field keys to label string resources.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.secure.Secure
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.utils.HGLocale
import com.weldato.hourglasstime.ui.utils.firstOrNullUpper
import com.weldato.hourglasstime.ui.utils.getInitials
import com.weldato.hourglasstime.ui.utils.parseLocalDate
import com.weldato.hourglasstime.ui.utils.userDisplayName

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.uuid.Uuid

import kotlinx.serialization.Serializable

@Serializable(UserSerializer::class)
data class User(
    val id: Int,
    val uuid: Uuid? = Uuid.NIL,
    val firstName: String?,
    val lastName: String?,
    val middleName: String?,
    val email: String? = null,
    val suffix: String?,
    val descriptor: String?,
    val anointed: Boolean? = null,
    val cellPhone: String? = null,
    val homePhone: String? = null,
    val otherPhone: String? = null,
    val addressId: Int? = null,
    val birth: String? = null,
    val baptism: String? = null,
    val gender: Gender? = null,
    val appointment: Appointment? = null,
    val status: UserStatus? = null,
    val rpQuota: Int? = null,
    val groupId: Int? = null,
    val isFamilyContact: Boolean = false,
    val piiConsent: String? = null,
    val comments: String? = null,
    val congregationId: Int? = null,
    val smpwRootZoneId: Int? = null,
    val firstMonth: String? = null,
    val reportsToBranch: Boolean = false,
    val pioneerId: Int? = null,
    val loginEmail: String? = null,
    val googleSub: String? = null,
    val locale: String? = null,
    val localesId: Int? = null,
    val isMobilePush: Boolean = false,
    val permissionUserGroups: List<UserPermissionGroup> = emptyList(),
    val isGroupSgo: Boolean = false,
    val isRevoked: Boolean = false,
    val lastLogin: String? = null,
    val lastMobileToken: String? = null,
    val isEmailBounce: Boolean = false,
    val pubInvite: String? = null,
    val delegates: List<Delegate> = emptyList(),
    val emergencyContacts: List<EmergencyContact> = emptyList(),
    val isAppleAuth: Boolean = false,
    val isGoogleAuth: Boolean = false,
    val isAdvDirective: Boolean = false,
    val languageGroupId: Int? = null,

    override val e2eIv: String? = null,

    val tags: List<HGTag>? = null
) : Comparable<User>, Secure {
    // A null status is unequal to every listed value, so a user with no status counts as a
    // publisher and as baptized, but not as a regular pioneer.
    val isPublisher by lazy { status != UserStatus.StudentOnly && status != UserStatus.Visitor }
    val isBaptized by lazy { status != UserStatus.StudentOnly && status != UserStatus.Unbaptized }
    val isRegularPioneer by lazy { status == UserStatus.RegularPioneer }

    // YearMonth.parse accepts only the ISO year-month form (four-digit year, dash, two-digit
    // month) and throws on anything else, so a malformed firstMonth fails here on first access,
    // not at construction.
    val firstMonthYearDate: YearMonth? by lazy { firstMonth?.let { YearMonth.parse(it) } }
    // Per-letter initials are used only when both names have text; if either is null or blank, the
    // whole formatted display name is passed to getInitials instead.
    val initials: String by lazy {
        if (firstName.isNullOrBlank() || lastName.isNullOrBlank()) {
            displayName.getInitials()
        } else {
            val currentLocale = Locale.getDefault()
            firstName.firstOrNullUpper(currentLocale) + lastName.firstOrNullUpper(currentLocale)
        }
    }
    // Each date is null when its source string is null; otherwise the ISO date text goes to
    // parseLocalDate, which decides what a malformed value yields.
    val birthDate: LocalDate? by lazy { birth?.let { birth.parseLocalDate(DateTimeFormatter.ISO_DATE) } }
    val baptismDate: LocalDate? by lazy { baptism?.let { baptism.parseLocalDate(DateTimeFormatter.ISO_DATE) } }
    val piiConsentDate: LocalDate? by lazy { piiConsent?.let { piiConsent.parseLocalDate(DateTimeFormatter.ISO_DATE) } }
    // The global name format is read only on first access, so changing HGGlobals.displayNameFormat
    // later does not alter the name cached by an existing instance, nor its sort order.
    val displayName: String by lazy {
        HGGlobals.displayNameFormat.userDisplayName(
            first = firstName,
            middle = middleName,
            last = lastName,
            descriptor = descriptor,
            suffix = suffix
        )
    }

    // Only when both display names have text are they compared; if either is blank, last names are
    // compared, with null treated as an empty string, so nameless users sort before named ones.
    override fun compareTo(other: User): Int {
        if (displayName.isNotBlank() && other.displayName.isNotBlank()) {
            return HGLocale.collator.compare(displayName, other.displayName)
        } else {
            return HGLocale.collator.compare(lastName ?: "", other.lastName ?: "")
        }
    }

    companion object {
        /**
         * Lets User(delegateUser) be written like a constructor call: only id, uuid and the name
         * parts are carried over, and every other field takes its default, so contact data, status
         * and permissions are empty.
         */
        operator fun invoke(du: DelegateUser) = with(du) {
            User(id, uuid, firstName, lastName, middleName, suffix = suffix, descriptor = descriptor)
        }

        /**
         * Keys are matched exactly, in lower case, with underscores as listed ("sex" maps to the
         * gender label, "appt" to appointment); any other key, including differently cased ones,
         * gets the report_list_month_error string.
         */
        fun fieldToStringResource(field: String): Int {
            return when (field) {
                "firstname" -> R.string.general_first_name
                "middlename" -> R.string.userinfo_name_middle
                "lastname" -> R.string.general_last_name
                "suffix" -> R.string.userinfo_name_suffix
                "descriptor" -> R.string.userinfo_label
                "email" -> R.string.userinfo_email
                "cellphone" -> R.string.userinfo_cellphone
                "homephone" -> R.string.contact_homephone
                "otherphone" -> R.string.userinfo_otherphone
                "comments" -> R.string.userinfo_emergency_notes
                "sex" -> R.string.userinfo_gender
                "appt" -> R.string.userinfo_appointment
                "status" -> R.string.userinfo_status
                "birth" -> R.string.userinfo_birth
                "baptism" -> R.string.userinfo_baptism
                "address_id" -> R.string.userinfo_address
                "rpquota" -> R.string.regpio_hour_quota
                "group_id" -> R.string.userinfo_group
                "familycontact" -> R.string.userinfo_family_contact
                "piiconsentdate" -> R.string.userinfo_pii_consent_date
                "firstmonth" -> R.string.userinfo_first_month
                "reportstobranch" -> R.string.userinfo_reports_to_branch
                "locales_id" -> R.string.congprofile_language
                else -> R.string.report_list_month_error
            }
        }
    }
}
