/*
 * Lists the keys that identify global settings; values of this type are what
 * GlobalSettingsRepository's change flow carries.
 */
package com.weldato.hourglasstime.repository

enum class GlobalSettingsKey {
    ALL,
    SKIP_AUTHENTICATION,
    SKIP_NOTIFICATION,
    MY_CONGREGATION,
    HIDE_HOME_REPORT_HOURS,
    TERRITORY_MAP_TYPE,
    BIOMETRIC_AUTH_MINUTES,
    ASSIGNMENTS_REMINDERS,
    ASSIGNMENTS_REMINDERS_HOURS,
    CALENDAR_ID,
    TERRITORY_INVERTED_SHADING,
    SAVE_E2E_MASTER_PASSWORD,
    ENCRYPTED_E2E_MASTER_PASSWORD,
    MIDWEEK_SHOW_PART_TIMES
}
