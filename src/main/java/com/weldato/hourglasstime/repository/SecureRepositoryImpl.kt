/*
 * Keeps the end-to-end Key in a MutableStateFlow that starts at null, exposing it both as a
 * read-only flow and as its current value. updateNameFormat instead writes the display name format
 * to HGGlobals.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.NameFormat

import java.security.Key

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.annotation.Single

/**
 * The end-to-end key is held in memory only; it is never written to storage.
 */
@Single(binds = [SecureRepository::class])
class SecureRepositoryImpl : SecureRepository {
    private val e2eKey = MutableStateFlow<Key?>(null)

    override val e2eKeyAsFlow: Flow<Key?>
        get() = e2eKey.asStateFlow()

    override val e2eKeyValue: Key?
        get() = e2eKey.value

    override fun updateE2eKey(e2eKey: Key) {
        this.e2eKey.value = e2eKey
    }

    override fun updateNameFormat(nameFormat: NameFormat) {
        HGGlobals.displayNameFormat = nameFormat
    }
}
