package com.weldato.hourglasstime.models.googlemaps

/**
 * A geocoding result: an AddressResult, or EmptyResult when there is none.
 */
interface Result
