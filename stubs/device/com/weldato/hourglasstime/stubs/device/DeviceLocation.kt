// Stand-in for the device's position, which Play services' fused location can't give here: a
// FusedLocationProviderClient that answers getCurrentLocation/getLastLocation with the place the run
// set, and a Geocoder shadow (Robolectric's keeps its addresses per instance, which the app makes
// itself) that answers the address the run set when asked near its point. Set up by the runs that need it.
package com.weldato.hourglasstime.stubs.device

import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object DeviceLocation {
    /** Where the device is, and the address the geocoder knows there. */
    var location: Location? = null
    var address: Address? = null

    /** Puts the device at [address]'s point and lets the geocoder know the address. */
    fun placeAt(address: Address) {
        location = Location("fused").apply { latitude = address.latitude; longitude = address.longitude }
        this.address = address
    }

    /** The client to hand to the app in place of LocationServices.getFusedLocationProviderClient. */
    val client: FusedLocationProviderClient = Proxy.newProxyInstance(
        FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
    ) { proxy, method, args ->
        when (method.name) {
            "getCurrentLocation", "getLastLocation" -> Tasks.forResult(location)
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            "toString" -> "DeviceLocation.client"
            else -> throw UnsupportedOperationException("${method.name} is not answered by the stand-in")
        }
    } as FusedLocationProviderClient
}

/** The Geocoder of the runs (given in @Config(shadows = ...)): the run's address when within about 100 m of the point. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        listener.onGeocode(listOfNotNull(DeviceLocation.address?.takeIf { abs(it.latitude - latitude) < 0.001 && abs(it.longitude - longitude) < 0.001 }).take(maxResults))
    }
}
