/*
 * Starts the Koin container when the process starts, loading appModule alongside the generated
 * repository, service and view-model modules. appModule binds the URL, client and dispatcher
 * providers as singletons and builds both Retrofit APIs from them. Each API pairs a base URL from
 * BaseUrlProvider with a client from HttpProvider, and both share one call adapter and one lenient
 * JSON converter. A Koin single is created on its first get, so the APIs and their clients are
 * built when something first injects them, not in onCreate.
 */
package com.weldato.hourglasstime

import android.app.Application
import android.content.res.Resources

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.GoogleMapsApi
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.core.network.api.HttpProvider
import com.weldato.hourglasstime.core.network.api.HttpProviderImpl
import com.weldato.hourglasstime.core.network.exception.ServerResponseCallAdapterFactory
import com.weldato.hourglasstime.core.network.httpclient.BaseUrlProvider
import com.weldato.hourglasstime.core.network.httpclient.BaseUrlProviderImpl
import com.weldato.hourglasstime.core.network.httpclient.OkHttpBaseClientProvider
import com.weldato.hourglasstime.core.network.httpclient.OkHttpBaseClientProviderImpl
import com.weldato.hourglasstime.repository.KoinRepositoryModule
import com.weldato.hourglasstime.service.KoinServiceModule
import com.weldato.hourglasstime.ui.KoinViewModelModule
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

import java.net.URL

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.koin.ksp.generated.getModule
import org.koin.ksp.generated.module

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class HourglassApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before startKoin, so the lateinit is assigned before the container creates anything
        // that could read it.
        res = resources
        // androidContext also provides this as Context and Application.
        startKoin {
            androidContext(this@HourglassApplication)
            modules(
                appModule,
                KoinRepositoryModule().module,
                KoinServiceModule().module,
                KoinViewModelModule().getModule(),
            )
        }
    }

    companion object {
        /**
         * The app's resources, for code that has no Context at hand.
         */
        lateinit var res: Resources
            /**
             * Only onCreate assigns it; reading it earlier throws
             * UninitializedPropertyAccessException.
             */
            private set
    }
}

/**
 * What the annotated modules take from the container and no class of theirs provides.
 */
val appModule = module {
    // Each single is built once, and the same instance is handed to every injection.
    single { CoroutineDispatcherProvider() }
    single<BaseUrlProvider> { BaseUrlProviderImpl() }
    single<OkHttpBaseClientProvider> { OkHttpBaseClientProviderImpl() }
    single<HttpProvider> { HttpProviderImpl() }
    single<HourglassApi> {
        // The back-end API uses clientInstance, the client that can add auth headers.
        retrofit(get<BaseUrlProvider>().baseUrlForServer, get<HttpProvider>().clientInstance).create(HourglassApi::class.java)
    }
    single<GoogleMapsApi> {
        // The maps API gets its own client and its own base URL.
        retrofit(get<BaseUrlProvider>().googleMapsBaseUrl, get<HttpProvider>().googleMapsInstance).create(GoogleMapsApi::class.java)
    }
}

/**
 * Retrofit wants a base URL ending in "/"; the server's has none.
 */
private fun retrofit(baseUrl: URL, client: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl.toString().removeSuffix("/") + "/")
    .client(client)
    .addCallAdapterFactory(ServerResponseCallAdapterFactory())
    .addConverterFactory(jsonSerializerLenient.asConverterFactory("application/json".toMediaType()))
    .build()
