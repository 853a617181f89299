/*
 * Koin annotation module that registers the components found in the ui package.
 */
package com.weldato.hourglasstime.ui

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.weldato.hourglasstime.ui")
class KoinViewModelModule
