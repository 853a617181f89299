/*
 * Builds a Koin module that registers each repository implementation of the app as a lazily
 * created singleton that can also be looked up by its interface type. Reading the
 * KoinRepositoryModule.module property is the entry point: it calls the builder function, which
 * runs the module DSL block and returns the resulting Module. Inside the block, each entry pairs a
 * factory lambda with a single definition and a bind call, so the implementation class and its
 * interface resolve to the same shared instance. No factory reads from the scope or from
 * parameters, so registration order has no effect on how or when instances are created.
 */
package org.koin.ksp.generated

import com.weldato.hourglasstime.repository.AbsencesRepository
import com.weldato.hourglasstime.repository.AbsencesRepositoryImpl
import com.weldato.hourglasstime.repository.AlarmManagerRepository
import com.weldato.hourglasstime.repository.AlarmManagerRepositoryImpl
import com.weldato.hourglasstime.repository.AssignmentsRepository
import com.weldato.hourglasstime.repository.AssignmentsRepositoryImpl
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.repository.AuthRepositoryImpl
import com.weldato.hourglasstime.repository.AuthStateManager
import com.weldato.hourglasstime.repository.AuthStateManagerImpl
import com.weldato.hourglasstime.repository.CacheRepository
import com.weldato.hourglasstime.repository.CacheRepositoryImpl
import com.weldato.hourglasstime.repository.EventsRepository
import com.weldato.hourglasstime.repository.EventsRepositoryImpl
import com.weldato.hourglasstime.repository.FsGroupsRepository
import com.weldato.hourglasstime.repository.FsGroupsRepositoryImpl
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import com.weldato.hourglasstime.repository.GlobalSettingsRepositoryImpl
import com.weldato.hourglasstime.repository.InfoBoardRepository
import com.weldato.hourglasstime.repository.InfoBoardRepositoryImpl
import com.weldato.hourglasstime.repository.JobRepository
import com.weldato.hourglasstime.repository.JobRepositoryImpl
import com.weldato.hourglasstime.repository.KoinRepositoryModule
import com.weldato.hourglasstime.repository.MaintenanceRepository
import com.weldato.hourglasstime.repository.MaintenanceRepositoryImpl
import com.weldato.hourglasstime.repository.MeetingAttendanceRepository
import com.weldato.hourglasstime.repository.MeetingAttendanceRepositoryImpl
import com.weldato.hourglasstime.repository.MeetingsRepository
import com.weldato.hourglasstime.repository.MeetingsRepositoryImpl
import com.weldato.hourglasstime.repository.OtherSchedulesRepository
import com.weldato.hourglasstime.repository.OtherSchedulesRepositoryImpl
import com.weldato.hourglasstime.repository.PaymentRepository
import com.weldato.hourglasstime.repository.PaymentRepositoryImpl
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.repository.PublicWitnessingRepositoryImpl
import com.weldato.hourglasstime.repository.ReportsRepository
import com.weldato.hourglasstime.repository.ReportsRepositoryImpl
import com.weldato.hourglasstime.repository.SecureRepository
import com.weldato.hourglasstime.repository.SecureRepositoryImpl
import com.weldato.hourglasstime.repository.SessionRepository
import com.weldato.hourglasstime.repository.SessionRepositoryImpl
import com.weldato.hourglasstime.repository.SmpwRepository
import com.weldato.hourglasstime.repository.SmpwRepositoryImpl
import com.weldato.hourglasstime.repository.TerritoryRepository
import com.weldato.hourglasstime.repository.TerritoryRepositoryImpl
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.repository.UserRepositoryImpl

import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * This is a getter, not a stored value, so every read calls the builder again and returns a new
 * Module object with its own set of definitions. Read it once and pass that result to Koin rather
 * than reading it repeatedly.
 */
public val KoinRepositoryModule.module: Module
	get() = getCom_weldato_hourglasstime_repository_KoinRepositoryModule()

/**
 * Registers twenty-three interface and implementation pairs, each in the same two steps: declare
 * the factory lambda, then register it with single and bind the interface.
 */
public fun getCom_weldato_hourglasstime_repository_KoinRepositoryModule(): Module = module {
	val thisModule: Module = this
	// The lambda receives the resolving scope and any parametersOf arguments but uses neither. The
	// implementation is therefore built with its no-argument constructor, values passed at
	// injection time are discarded, and no other definition is resolved while building it.
	val thisDefinition: Function2<Scope, ParametersHolder, GlobalSettingsRepositoryImpl> = { scope, parameterHolder -> GlobalSettingsRepositoryImpl() }
	// single keeps one instance per Koin application and builds it on the first request. bind adds
	// GlobalSettingsRepository as a secondary type, so get<GlobalSettingsRepository>() and
	// get<GlobalSettingsRepositoryImpl>() both return that same object.
	thisModule.single(definition = thisDefinition).bind(GlobalSettingsRepository::class)
	val thisDefinition1: Function2<Scope, ParametersHolder, MeetingsRepositoryImpl> = { scope, parameterHolder -> MeetingsRepositoryImpl() }
	thisModule.single(definition = thisDefinition1).bind(MeetingsRepository::class)
	val thisDefinition2: Function2<Scope, ParametersHolder, MeetingAttendanceRepositoryImpl> = { scope, parameterHolder -> MeetingAttendanceRepositoryImpl() }
	thisModule.single(definition = thisDefinition2).bind(MeetingAttendanceRepository::class)
	val thisDefinition3: Function2<Scope, ParametersHolder, MaintenanceRepositoryImpl> = { scope, parameterHolder -> MaintenanceRepositoryImpl() }
	thisModule.single(definition = thisDefinition3).bind(MaintenanceRepository::class)
	val thisDefinition4: Function2<Scope, ParametersHolder, FsGroupsRepositoryImpl> = { scope, parameterHolder -> FsGroupsRepositoryImpl() }
	thisModule.single(definition = thisDefinition4).bind(FsGroupsRepository::class)
	val thisDefinition5: Function2<Scope, ParametersHolder, AuthRepositoryImpl> = { scope, parameterHolder -> AuthRepositoryImpl() }
	// Because AuthRepositoryImpl is built without arguments, nothing here links it to
	// AuthStateManager below; any link between them has to come from inside the classes
	// themselves.
	thisModule.single(definition = thisDefinition5).bind(AuthRepository::class)
	val thisDefinition6: Function2<Scope, ParametersHolder, ReportsRepositoryImpl> = { scope, parameterHolder -> ReportsRepositoryImpl() }
	thisModule.single(definition = thisDefinition6).bind(ReportsRepository::class)
	val thisDefinition7: Function2<Scope, ParametersHolder, AuthStateManagerImpl> = { scope, parameterHolder -> AuthStateManagerImpl() }
	// As a singleton, any state this instance keeps in memory is seen by every class that injects
	// AuthStateManager, and it lasts as long as the Koin application does.
	thisModule.single(definition = thisDefinition7).bind(AuthStateManager::class)
	val thisDefinition8: Function2<Scope, ParametersHolder, PaymentRepositoryImpl> = { scope, parameterHolder -> PaymentRepositoryImpl() }
	thisModule.single(definition = thisDefinition8).bind(PaymentRepository::class)
	val thisDefinition9: Function2<Scope, ParametersHolder, PublicWitnessingRepositoryImpl> = { scope, parameterHolder -> PublicWitnessingRepositoryImpl() }
	thisModule.single(definition = thisDefinition9).bind(PublicWitnessingRepository::class)
	val thisDefinition10: Function2<Scope, ParametersHolder, SecureRepositoryImpl> = { scope, parameterHolder -> SecureRepositoryImpl() }
	thisModule.single(definition = thisDefinition10).bind(SecureRepository::class)
	val thisDefinition11: Function2<Scope, ParametersHolder, AlarmManagerRepositoryImpl> = { scope, parameterHolder -> AlarmManagerRepositoryImpl() }
	thisModule.single(definition = thisDefinition11).bind(AlarmManagerRepository::class)
	val thisDefinition12: Function2<Scope, ParametersHolder, OtherSchedulesRepositoryImpl> = { scope, parameterHolder -> OtherSchedulesRepositoryImpl() }
	thisModule.single(definition = thisDefinition12).bind(OtherSchedulesRepository::class)
	val thisDefinition13: Function2<Scope, ParametersHolder, SmpwRepositoryImpl> = { scope, parameterHolder -> SmpwRepositoryImpl() }
	thisModule.single(definition = thisDefinition13).bind(SmpwRepository::class)
	val thisDefinition14: Function2<Scope, ParametersHolder, JobRepositoryImpl> = { scope, parameterHolder -> JobRepositoryImpl() }
	thisModule.single(definition = thisDefinition14).bind(JobRepository::class)
	val thisDefinition15: Function2<Scope, ParametersHolder, CacheRepositoryImpl> = { scope, parameterHolder -> CacheRepositoryImpl() }
	// Anything this instance holds in memory is shared by all consumers and persists until the
	// Koin application is stopped, because single never rebuilds it.
	thisModule.single(definition = thisDefinition15).bind(CacheRepository::class)
	val thisDefinition16: Function2<Scope, ParametersHolder, AbsencesRepositoryImpl> = { scope, parameterHolder -> AbsencesRepositoryImpl() }
	thisModule.single(definition = thisDefinition16).bind(AbsencesRepository::class)
	val thisDefinition17: Function2<Scope, ParametersHolder, SessionRepositoryImpl> = { scope, parameterHolder -> SessionRepositoryImpl() }
	// One shared SessionRepository instance, so all injectors see the same in-memory session
	// values for the life of the Koin application.
	thisModule.single(definition = thisDefinition17).bind(SessionRepository::class)
	val thisDefinition18: Function2<Scope, ParametersHolder, TerritoryRepositoryImpl> = { scope, parameterHolder -> TerritoryRepositoryImpl() }
	thisModule.single(definition = thisDefinition18).bind(TerritoryRepository::class)
	val thisDefinition19: Function2<Scope, ParametersHolder, AssignmentsRepositoryImpl> = { scope, parameterHolder -> AssignmentsRepositoryImpl() }
	thisModule.single(definition = thisDefinition19).bind(AssignmentsRepository::class)
	val thisDefinition20: Function2<Scope, ParametersHolder, EventsRepositoryImpl> = { scope, parameterHolder -> EventsRepositoryImpl() }
	thisModule.single(definition = thisDefinition20).bind(EventsRepository::class)
	// This entry is written across several lines but works the same way as the others: both lambda
	// arguments are ignored and the no-argument constructor is called.
	val thisDefinition21: Function2<Scope, ParametersHolder, InfoBoardRepositoryImpl> = { scope, parameterHolder -> 
			InfoBoardRepositoryImpl()
		}
	thisModule.single(definition = thisDefinition21).bind(InfoBoardRepository::class)
	val thisDefinition22: Function2<Scope, ParametersHolder, UserRepositoryImpl> = { scope, parameterHolder -> UserRepositoryImpl() }
	// This is the last registration. A new repository needs its own factory and bind pair in this
	// block; otherwise, asking Koin for its interface fails at runtime with a missing-definition
	// error rather than at compile time.
	thisModule.single(definition = thisDefinition22).bind(UserRepository::class)
	thisModule
	}
