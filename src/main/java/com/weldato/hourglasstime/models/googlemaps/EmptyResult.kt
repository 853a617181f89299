/*
 * Stateless singleton Result that carries no fields or data.
 */
package com.weldato.hourglasstime.models.googlemaps

object EmptyResult : Result
