/*
 * Closed set of location outcomes: a coordinate, loading, missing permission, disabled location,
 * or an error carrying its throwable.
 */
package com.weldato.hourglasstime.service.model

import com.google.android.gms.maps.model.LatLng

sealed interface LocationState {
    data class LocationAvailable(val latLang: LatLng) : LocationState
    object LocationLoading : LocationState
    object NoPermission : LocationState
    object LocationDisabled : LocationState
    data class Error(val throwable: Throwable) : LocationState
}
