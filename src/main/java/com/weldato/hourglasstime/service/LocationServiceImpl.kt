/*
 * Wraps Android location APIs behind flows that callers collect. Callers must first pass in a
 * FusedLocationProviderClient and a LocationManager through the two setters, because
 * getCurrentLocation reads both lateinit fields. getCurrentLocation checks permission and the
 * device location switch before asking for one high-accuracy fix. requestLocation asks the
 * settings client whether location is present, and getAddressByLocation reverse-geocodes a LatLng
 * in a way that depends on the SDK level. Failures inside each try block are emitted as Error or
 * Failure values rather than thrown.
 */
package com.weldato.hourglasstime.service

import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build

import androidx.core.location.LocationManagerCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.weldato.hourglasstime.core.network.api.GoogleMapsApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.service.model.LocationState

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

/**
 * Koin keeps a single instance bound to LocationService, so whatever the setters store is shared
 * by every caller that injects it.
 */
@Single(binds = [LocationService::class])
class LocationServiceImpl : LocationService, KoinComponent {

    /**
     * Resolved lazily by Koin the first time the property is read.
     */
    private val applicationContext: Application by KoinJavaComponent.inject(Application::class.java)

    private val googleMapsApi: GoogleMapsApi by KoinJavaComponent.inject(GoogleMapsApi::class.java)

    /**
     * Reading this before setFusedLocationProviderClient has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient

    private lateinit var locationServiceService: LocationManager

    override fun setFusedLocationProviderClient(fusedLocationClient: FusedLocationProviderClient) {
        fusedLocationProviderClient = fusedLocationClient
    }

    override fun setLocationManagerService(locationManager: LocationManager) {
        locationServiceService = locationManager
    }

    override fun getCurrentLocation(allLocationsPermissionsGranted: Boolean): Flow<LocationState> =
        flow {
            // Ends the flow before either lateinit field is touched, so this path works even if
            // the setters never ran.
            if (!allLocationsPermissionsGranted) {
                emit(LocationState.NoPermission)
                return@flow
            }

            // Loading is emitted only when the device location switch is on; otherwise the flow
            // ends after LocationDisabled.
            if (LocationManagerCompat.isLocationEnabled(locationServiceService)) {
                emit(LocationState.LocationLoading)
            } else {
                emit(LocationState.LocationDisabled)
                return@flow
            }

            try {
                // The null cancellation token means the request cannot be cancelled through a
                // token. await suspends the collector until the Task finishes, and a failed Task
                // rethrows into the catch below.
                val location = fusedLocationProviderClient.getCurrentLocation(
                    Priority.PRIORITY_HIGH_ACCURACY,
                    null
                ).await()
                emit(LocationState.LocationAvailable(LatLng(location.latitude, location.longitude)))
            } catch (e: Throwable) {
                emit(LocationState.Error(e))
            }
        }

    /**
     * Uses locationAPI to check if the location can be retrieved
     */
    override fun requestLocation(): Flow<AsyncWork<Unit>> = flow {
        emit(AsyncWork.InProgress())
        // The 5000 ms interval only shapes the request handed to the settings check; no location
        // updates are started here.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            5000
        ).build()

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        try {
            val locationSettingsResponse =
                LocationServices.getSettingsClient(applicationContext)
                    .checkLocationSettings(builder.build()).await()

            val locationSettingsStates = locationSettingsResponse.locationSettingsStates
            // If the location settings are satisfied, then the location can be returned
            if (locationSettingsStates?.isLocationPresent == true) {
                emit(AsyncWork.Successful(Unit))
            } else {
                // Thrown inside the try so that a missing or null settings state reaches the same
                // Failure emission as an API error.
                throw Exception("No way to retrieve the location")
            }

        } catch (e: Throwable) {
            emit(AsyncWork.Failure(e))
        }
    }

    @Suppress("DEPRECATION")
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getAddressByLocation(location: LatLng): Flow<AsyncWork<Address>> = flow {
        // The constructor runs outside both try blocks, so an exception here propagates to the
        // collector.
        val geocoder = Geocoder(applicationContext)

        // since android 13, the function added a callback for retrieving the address
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Starts as InProgress, and the listener callbacks overwrite the value later, possibly
            // from another thread.
            val addressWork = MutableStateFlow<AsyncWork<Address>>(AsyncWork.InProgress())
            try {
                geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1,
                    object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) {
                            if (addresses.isNotEmpty()) {
                                addressWork.value = AsyncWork.Successful(addresses[0])
                            } else {
                                // An empty result gives a Failure with no message, unlike the "No
                                // address found" used before Android 13.
                                addressWork.value = AsyncWork.Failure(Exception())
                            }
                        }

                        override fun onError(errorMessage: String?) {
                            addressWork.value = AsyncWork.Failure(Exception(errorMessage))
                        }
                    }
                )
            } catch (e: Throwable) {
                addressWork.value = AsyncWork.Failure(e)
            }
            // A StateFlow never completes, so this branch keeps the collector suspended until it
            // cancels. Because values are conflated, a collector may see only the final result if
            // the callback has already fired.
            emitAll(addressWork.asStateFlow())
        } else {
            // before android 13, the function returned the address directly
            emit(AsyncWork.InProgress())
            try {
                val addresses = geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1
                )

                // The pre-Android 13 call is synchronous and can return null, so both null and
                // empty are checked; this branch emits exactly two values and then completes.
                if (addresses != null && addresses.isNotEmpty()) {
                    emit(AsyncWork.Successful(addresses[0]))
                } else {
                    emit(AsyncWork.Failure(Exception("No address found")))
                }
            } catch (e: Throwable) {
                emit(AsyncWork.Failure(e))
            }
        }
    }
}
