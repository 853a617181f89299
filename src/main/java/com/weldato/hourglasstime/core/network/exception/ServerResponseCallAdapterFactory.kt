/*
 * Turns HTTP error responses into failures. Every Call a Retrofit method returns is wrapped, so a
 * non-2xx answer reaches the caller as a ServerResponseException built from its code, status
 * message, error body and path. Network failures pass through unchanged.
 */
package com.weldato.hourglasstime.core.network.exception

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Makes a non-2xx answer fail the call with a ServerResponseException, so suspend API methods
 * throw it instead of Retrofit's HttpException.
 */
class ServerResponseCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Other return types get null, which tells Retrofit to try the next factory.
        if (getRawType(returnType) != Call::class.java) return null
        @Suppress("UNCHECKED_CAST")
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Call<Any>>
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = delegate.responseType()
            override fun adapt(call: Call<Any>): Call<Any> = ServerResponseCall(delegate.adapt(call))
        }
    }
}

private class ServerResponseCall<T>(private val delegate: Call<T>) : Call<T> by delegate {
    override fun enqueue(callback: Callback<T>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    callback.onResponse(this@ServerResponseCall, response)
                } else {
                    // The wrapper, not the inner call, is reported, so callers see the Call they
                    // enqueued.
                    callback.onFailure(this@ServerResponseCall, response.toServerResponseException())
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback.onFailure(this@ServerResponseCall, t)
            }
        })
    }

    override fun execute(): Response<T> =
        delegate.execute().also { if (!it.isSuccessful) throw it.toServerResponseException() }

    override fun clone(): Call<T> = ServerResponseCall(delegate.clone())
}

/**
 * errorBody().string() reads the body to its end, so it can be read only once.
 */
private fun Response<*>.toServerResponseException() = ServerResponseException(
    httpCode = code(),
    responseStatusMessage = message(),
    responseErrorBody = errorBody()?.string(),
    path = raw().request.url.encodedPath,
)
