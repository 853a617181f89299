/*
 * Registers each screen's view model with Koin, so the UI can ask for one by type instead of
 * building it. The public entry point is the getModule extension on KoinViewModelModule, which
 * returns the Module built by the top-level function. That Module must be loaded into Koin before
 * any view model here is resolved. Definitions without arguments ignore the parameter holder. The
 * others read the caller's parametersOf values by position, so callers must pass them in the order
 * and with the types each lambda declares.
 */
package org.koin.ksp.generated

import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.MaintenanceAssignment
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.ui.KoinViewModelModule
import com.weldato.hourglasstime.ui.assignments.AssignmentItemViewModel
import com.weldato.hourglasstime.ui.assignments.AssignmentsViewModel
import com.weldato.hourglasstime.ui.cleaning.CleaningSchedulesViewModel
import com.weldato.hourglasstime.ui.congregation.CongregationInformationViewModel
import com.weldato.hourglasstime.ui.congregation.CongregationViewModel
import com.weldato.hourglasstime.ui.congregation.FsGroupsViewModel
import com.weldato.hourglasstime.ui.congregation.reports.AuxiliaryPioneerReportViewModel
import com.weldato.hourglasstime.ui.congregation.reports.MissingReportsViewModel
import com.weldato.hourglasstime.ui.congregation.reports.MyRegularPioneerReportsViewModel
import com.weldato.hourglasstime.ui.congregation.reports.RegularPioneerReportsViewModel
import com.weldato.hourglasstime.ui.events.EventsViewModel
import com.weldato.hourglasstime.ui.fsreports.ReportsForUserViewModel
import com.weldato.hourglasstime.ui.fsreports.model.IncomingReport
import com.weldato.hourglasstime.ui.home.AbsenceViewModel
import com.weldato.hourglasstime.ui.home.DonateViewModel
import com.weldato.hourglasstime.ui.home.HomeViewModel
import com.weldato.hourglasstime.ui.home.MyContactViewModel
import com.weldato.hourglasstime.ui.home.MyEmergencyContactsViewModel
import com.weldato.hourglasstime.ui.home.UserProfileViewModel
import com.weldato.hourglasstime.ui.infoboard.InfoBoardViewModel
import com.weldato.hourglasstime.ui.login.MasterPasswordEntryViewModel
import com.weldato.hourglasstime.ui.login.SignInViewModel
import com.weldato.hourglasstime.ui.maintenance.MaintenanceDetailViewModel
import com.weldato.hourglasstime.ui.meetingAttendance.MeetingAttendanceDetailViewModel
import com.weldato.hourglasstime.ui.meetingAttendance.MeetingAttendanceViewModel
import com.weldato.hourglasstime.ui.meetings.MeetingsViewModel
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingDatesViewModel
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingDetailViewModel
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingLocationsViewModel
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingMyAvailabilityViewModel
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingTableViewModel
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingViewModel
import com.weldato.hourglasstime.ui.publishers.PublishersListViewModel
import com.weldato.hourglasstime.ui.publishers.SendFSRemindersViewModel
import com.weldato.hourglasstime.ui.publishers.publisher.PublisherTabType
import com.weldato.hourglasstime.ui.publishers.publisher.PublisherViewModel
import com.weldato.hourglasstime.ui.publishers.publisher.ReportsViewModel
import com.weldato.hourglasstime.ui.publishers.publisher.UserAbsencesViewModel
import com.weldato.hourglasstime.ui.publishers.publisher.UserDetailsViewModel
import com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts.EmergencyContactsViewModel
import com.weldato.hourglasstime.ui.schedules.SchedulesViewModel
import com.weldato.hourglasstime.ui.smpw.SmpwInviteViewModel
import com.weldato.hourglasstime.ui.smpw.SmpwViewModel
import com.weldato.hourglasstime.ui.territories.TerritoryDetailViewModel
import com.weldato.hourglasstime.ui.territories.TerritoryListViewModel
import com.weldato.hourglasstime.ui.territories.TerritoryReturnByViewModel
import com.weldato.hourglasstime.ui.territories.TerritoryServantViewModel
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressSearchViewModel
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressViewModel
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressViewModelParams
import com.weldato.hourglasstime.ui.utils.HGLanguageGroupSelectorViewModel

import java.time.YearMonth

import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel

/**
 * Delegates to the top-level builder, so every call returns a new Module built by a fresh module
 * block rather than a shared instance.
 */
public fun KoinViewModelModule.getModule(): Module =
    getCom_weldato_hourglasstime_ui_KoinViewModelModule()

public fun
        /**
         * Each view model class has exactly one definition in this block. Resolving a class runs
         * its lambda. Whether an existing instance is reused instead is decided by the Android
         * ViewModel store of the caller, not here.
         */
        getCom_weldato_hourglasstime_ui_KoinViewModelModule(): Module = org.koin.dsl.module {
	// VIEWMODELS
	viewModel { _ -> HomeViewModel() }
	// Lambdas written with an underscore read no parameters, so any values a caller passes are
	// ignored.
	viewModel { _ -> UserProfileViewModel() }
	viewModel { _ -> MyEmergencyContactsViewModel() }
	// Destructuring reads position 0 of the holder as an Absence. If the caller passes nothing, or
	// a different type at that position, resolution fails instead of building the view model.
	viewModel { (absence: Absence) -> AbsenceViewModel(absence) }
	viewModel { _ -> MyContactViewModel() }
	viewModel { _ -> DonateViewModel() }
	viewModel { _ -> PublicWitnessingMyAvailabilityViewModel() }
	// Reads three arguments explicitly by index and class. For example, parametersOf(location,
	// yearMonth, list) fills positions 0, 1 and 2. At position 2 only the ArrayList class itself
	// is checked, so the element type of the list is not verified at runtime.
	viewModel { holder ->
		PublicWitnessingDetailViewModel(
			holder.elementAt(0, PublicWitnessingLocation::class),
			holder.elementAt(1, YearMonth::class),
			holder.elementAt(2, ArrayList::class)
		)
	}
	viewModel { _ -> PublicWitnessingViewModel() }
	viewModel { _ -> PublicWitnessingLocationsViewModel() }
	viewModel { _ -> PublicWitnessingTableViewModel() }
	viewModel { _ -> PublicWitnessingDatesViewModel() }
	// The Int id must come before the IncomingReport. A call with parametersOf(report, id) fails
	// the Int check at position 0.
	viewModel { (id: Int, report: IncomingReport) -> ReportsForUserViewModel(id, report) }
	viewModel { (id: Int) -> AssignmentItemViewModel(id) }
	// Here the Boolean comes before the id, unlike the id-only definitions. So parametersOf(true,
	// 5) yields AssignmentsViewModel(true, 5).
	viewModel { (flag: Boolean, id: Int) -> AssignmentsViewModel(flag, id) }
	viewModel { _ -> TerritoryServantViewModel() }
	viewModel { _ -> TerritoryListViewModel() }
	viewModel { _ -> TerritoryReturnByViewModel() }
	// Takes a single params object, so all of its settings travel inside that one argument at
	// position 0.
	viewModel { (params: TerritoryAddressViewModelParams) -> TerritoryAddressViewModel(params) }
	viewModel { _ -> TerritoryAddressSearchViewModel() }
	viewModel { (id: Int) -> TerritoryDetailViewModel(id) }
	viewModel { _ -> CongregationInformationViewModel() }
	viewModel { _ -> FsGroupsViewModel() }
	viewModel { _ -> CongregationViewModel() }
	viewModel { _ -> AuxiliaryPioneerReportViewModel() }
	viewModel { _ -> RegularPioneerReportsViewModel() }
	viewModel { _ -> MissingReportsViewModel() }
	viewModel { _ -> MyRegularPioneerReportsViewModel() }
	viewModel { _ -> HGLanguageGroupSelectorViewModel() }
	viewModel { _ -> InfoBoardViewModel() }
	viewModel { _ -> SchedulesViewModel() }
	// Needs three positional arguments: the attendance at 0, the flag at 1 and the id at 2.
	// Swapping the flag and the id fails the type check.
	viewModel { (attendance: MeetingAttendance, flag: Boolean, id: Int) ->
		MeetingAttendanceDetailViewModel(attendance, flag, id)
	}
	viewModel { _ -> MeetingAttendanceViewModel() }
	viewModel { (assignment: MaintenanceAssignment) -> MaintenanceDetailViewModel(assignment) }
	viewModel { _ -> SendFSRemindersViewModel() }
	// This definition and the next three each need exactly one Int id at position 0.
	viewModel { (id: Int) -> UserDetailsViewModel(id) }
	viewModel { (id: Int) -> ReportsViewModel(id) }
	viewModel { (id: Int) -> EmergencyContactsViewModel(id) }
	viewModel { (id: Int) -> UserAbsencesViewModel(id) }
	// The PublisherTabType at position 1 follows the id. A caller passing only the id leaves
	// position 1 empty, and resolution fails.
	viewModel { (id: Int, type: PublisherTabType) -> PublisherViewModel(id, type) }
	viewModel { _ -> PublishersListViewModel() }
	viewModel { _ -> MeetingsViewModel() }
	viewModel { _ -> SmpwInviteViewModel() }
	viewModel { _ -> SmpwViewModel() }
	viewModel { _ -> EventsViewModel() }
	viewModel { _ -> CleaningSchedulesViewModel() }
	// Built with no arguments. The sign-in definition after it also pulls its second constructor
	// argument from the Koin scope through get(). That dependency must therefore be defined in
	// some loaded module, or sign-in resolution fails.
	viewModel { _ -> MasterPasswordEntryViewModel() }
	// the second argument is resolved from the scope, not from the parameters
	viewModel { (flag: Boolean) -> SignInViewModel(flag, get()) }
}
