package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * Keys without defaults, such as territory, infoBoardUrl and disableWTReader, must be present or
 * decoding fails. Defaulted fields may be omitted. A nullable field keeps an explicit null instead
 * of its default, so futureMeetingWeeks sent as null stays null, not 6. Only the two edit flags
 * can change after decoding.
 */
@Serializable
data class WhoamiSettings (
    val publicWitnessing: WhoamiPublicWitnessingSettings,
    val territory: WhoamiTerritorySettings,

    val infoBoardUrl: String?, //an empty string hides the info board
    val groupsByLabel : Boolean, // If false, groups are viewed by #.  If true, viewed by label
    val disableWTReader : Boolean, //If false, WT reader enabled
    val scheduleAVAWeekly : Boolean = false, //If false, AVA scheduled multiple times
    val disableCreditHours : Boolean = false, //If true, the CreditHours section in Reports is disabled
    val showMyContactInfo : Boolean = false, //If true, allow users the ShowMyContactInfo option
    val showMyEmergencyContacts : Boolean = false, //If true, allow users the ShowMyEmergencyContacts option
    var editMyContactInfo : Boolean? = false, //use default of false, unless specified by this.
    var editMyEmergencyContacts : Boolean? = false, //same as above
    val disableDeclineAssignment : Boolean = false, //If false, allow users to decide if they want to "cover time" when an assignment declined
    val hospitalityByGroup : Boolean? = false, //If false, hospitality assignments are globally managed (eg, 5-6pm)
    val labelAsPreferredName: Boolean? = false, //If true, list will show Labels as the name
    val hideReports: Boolean? = false, //If true, reports section will be removed
    val allowMaintCompletion: Boolean? = false, //If true, allow users to complete maintenance as they see fit (ie, putting an *)
    val onlineNotes: String? = null, //if non-null, show as online notes help
    val hideFsGroups: Boolean? = false, //If true, do not show Assignments.FsGroup
    val futureMeetingWeeks: Int? = 6, //defaults to 6 weeks when not given
)
