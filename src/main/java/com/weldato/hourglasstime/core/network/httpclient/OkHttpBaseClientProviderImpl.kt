/*
 * A Koin singleton that holds one base OkHttpClient and gives out builders derived from it.
 */
package com.weldato.hourglasstime.core.network.httpclient

import okhttp3.OkHttpClient

import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single(
    binds = [
        OkHttpBaseClientProvider::class,
    ]
)
class OkHttpBaseClientProviderImpl(): OkHttpBaseClientProvider, KoinComponent {

    private val baseInstance: OkHttpClient = OkHttpClient()

    /**
     * Each call returns a new builder; OkHttp clients built from it share the base's connection
     * pool and dispatcher.
     */
    override fun newBuilder(): OkHttpClient.Builder = baseInstance.newBuilder()

}
