/*
 * Contract for device location access. Callers pass in the platform LocationManager and Play
 * services fused client through setters. Queries return flows, with single results wrapped in
 * AsyncWork.
 */
package com.weldato.hourglasstime.service

import android.location.Address
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.service.model.LocationState
import kotlinx.coroutines.flow.Flow

interface LocationService {
    fun setLocationManagerService(locationManager: LocationManager)

    fun setFusedLocationProviderClient(fusedLocationClient: FusedLocationProviderClient)

    fun requestLocation(): Flow<AsyncWork<Unit>>

    /**
     * Takes the caller's permission result as a flag and emits LocationState values instead of
     * AsyncWork.
     */
    fun getCurrentLocation(allLocationsPermissionsGranted: Boolean): Flow<LocationState>

    fun getAddressByLocation(location: LatLng): Flow<AsyncWork<Address>>
}
