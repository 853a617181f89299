/*
 * Computes the flags that decide which schedule entries the schedules screen offers, from the
 * session data inherited from AuthenticatedViewModel, each once on first read.
 */
package com.weldato.hourglasstime.ui.schedules

import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class SchedulesViewModel : AuthenticatedViewModel() {
    val showPublicWitnessing by lazy {
        // Any exception thrown while reading the session data gives false instead of propagating,
        // which hides the entry.
        runCatching {
            currentSessionData.permissions.contains(PermissionType.ViewSchedules) ||
                    currentSessionData.permissions.contains(PermissionType.UpdatePublicMinistrySchedules) ||
                    currentSessionData.whoami.settings.publicWitnessing.havePrivilege
        }.getOrDefault(false)
    }

    /**
     * True only for a managed congregation with a root zone on whoami and a user root zone id
     * above zero; a null id counts as 0 and fails the check.
     */
    val showSmpw: Boolean by lazy {
        runCatching {
            !currentSessionData.isUnmanagedCongregation() &&
                    currentSessionData.whoami.smpwRootZone != null &&
                    (currentSessionData.whoami.user.smpwRootZoneId ?: 0) > 0
        }.getOrDefault(false)
    }
}
