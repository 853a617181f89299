/*
 * Builds the Koin module exposed as KoinServiceModule.module, with four singleton definitions.
 * Each singleton is created with its no-argument constructor the first time it is requested. Three
 * implementations are also bound to their service interfaces, so they can be fetched by either
 * type. HourglassFirebaseMessagingService is registered only under its own class.
 */
package org.koin.ksp.generated

import com.weldato.hourglasstime.service.BiometricAuthenticationService
import com.weldato.hourglasstime.service.BiometricAuthenticationServiceImpl
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsService
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsServiceImpl
import com.weldato.hourglasstime.service.HourglassFirebaseMessagingService
import com.weldato.hourglasstime.service.KoinServiceModule
import com.weldato.hourglasstime.service.LocationService
import com.weldato.hourglasstime.service.LocationServiceImpl

import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Every read of this property calls the builder below and so returns a new Module.
 */
public val KoinServiceModule.module: Module
	get() = getCom_weldato_hourglasstime_service_KoinServiceModule()

public fun getCom_weldato_hourglasstime_service_KoinServiceModule(): Module = module {
	val thisModule: Module = this
	// The scope and parameter arguments are ignored, because none of these services receives
	// dependencies from the container.
	val thisDefinition: Function2<Scope, ParametersHolder, BiometricAuthenticationServiceImpl> = { scope, parameterHolder -> BiometricAuthenticationServiceImpl() }
	thisModule.single(definition = thisDefinition).bind(BiometricAuthenticationService::class)
	val thisDefinition1: Function2<Scope, ParametersHolder, HourglassFirebaseCrashlyticsServiceImpl> = { scope, parameterHolder -> HourglassFirebaseCrashlyticsServiceImpl() }
	thisModule.single(definition = thisDefinition1).bind(HourglassFirebaseCrashlyticsService::class)
	val thisDefinition2: Function2<Scope, ParametersHolder, HourglassFirebaseMessagingService> = { scope, parameterHolder -> HourglassFirebaseMessagingService() }
	// There is no bind here, so a lookup must ask for HourglassFirebaseMessagingService itself.
	thisModule.single(definition = thisDefinition2)
	val thisDefinition3: Function2<Scope, ParametersHolder, LocationServiceImpl> = { scope, parameterHolder -> LocationServiceImpl() }
	thisModule.single(definition = thisDefinition3).bind(LocationService::class)
	thisModule
	}
