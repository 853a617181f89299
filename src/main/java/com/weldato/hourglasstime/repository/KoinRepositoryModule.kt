/*
 * Koin module that scans this package and registers its @Single classes, such as the repository
 * implementations.
 */
package com.weldato.hourglasstime.repository

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.weldato.hourglasstime.repository")
class KoinRepositoryModule
