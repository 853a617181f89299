/*
 * Base view model that takes the Application and global settings repository from Koin's global
 * context, so subclasses need no constructor arguments.
 */
package com.weldato.hourglasstime.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.weldato.hourglasstime.repository.GlobalSettingsRepository

import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

abstract class AbstractViewModel :
    AndroidViewModel(KoinJavaComponent.get<Application>(Application::class.java)), KoinComponent {

    /**
     * Resolved lazily on first read.
     */
    val app: Application by KoinJavaComponent.inject<Application>(Application::class.java)

    val globalSettingsRepo: GlobalSettingsRepository by
        KoinJavaComponent.inject<GlobalSettingsRepository>(GlobalSettingsRepository::class.java)
}
