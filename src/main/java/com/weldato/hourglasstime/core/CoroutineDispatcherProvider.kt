package com.weldato.hourglasstime.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Hands out the dispatcher that repositories, services and serializers run their work on; it is
 * injected through Koin so a test can hand out another one.
 */
open class CoroutineDispatcherProvider {
    open fun io(): CoroutineDispatcher = Dispatchers.IO
}
