/*
 * Builds the app's three OkHttp clients, each from a new builder off the shared base client and
 * each only on first access through by lazy. On the back-end client every request passes an
 * interceptor that asks BaseUrlProvider about its URL. When authentication is needed, the
 * interceptor lets AuthRepository attach a fresh token to a copy of the request before it
 * proceeds.
 */
package com.weldato.hourglasstime.core.network.api

import com.weldato.hourglasstime.core.network.httpclient.BaseUrlProvider
import com.weldato.hourglasstime.core.network.httpclient.OkHttpBaseClientProvider
import com.weldato.hourglasstime.repository.AuthRepository

import okhttp3.OkHttpClient

import org.koin.java.KoinJavaComponent

/**
 * The clients share the base client's pool. Only clientInstance, the one for the back end, carries
 * the auth headers, and only on the requests BaseUrlProvider says need them.
 */
class HttpProviderImpl : HttpProvider {
    /**
     * Resolved from the global Koin context on first use, not when the provider is constructed.
     */
    private val baseClientProvider: OkHttpBaseClientProvider by KoinJavaComponent.inject(OkHttpBaseClientProvider::class.java)
    private val baseUrlProvider: BaseUrlProvider by KoinJavaComponent.inject(BaseUrlProvider::class.java)
    private val authRepo: AuthRepository by KoinJavaComponent.inject(AuthRepository::class.java)

    override val clientInstance: OkHttpClient by lazy {
        baseClientProvider.newBuilder()
            .addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    if (baseUrlProvider.requiresAuthentication(request.url.toUrl())) {
                        authRepo.attachFreshAuthToken(baseUrlProvider.baseUrlForServer, request.newBuilder()).build()
                    } else {
                        request
                    }
                )
            }
            .build()
    }

    override val googleMapsInstance: OkHttpClient by lazy { baseClientProvider.newBuilder().build() }

    override val imageInstance: OkHttpClient by lazy { baseClientProvider.newBuilder().build() }
}
