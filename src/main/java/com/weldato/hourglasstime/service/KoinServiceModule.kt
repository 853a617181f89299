/*
 * Koin module that picks up annotated components in the service package.
 */
package com.weldato.hourglasstime.service

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@ComponentScan("com.weldato.hourglasstime.service")
@Module
class KoinServiceModule
