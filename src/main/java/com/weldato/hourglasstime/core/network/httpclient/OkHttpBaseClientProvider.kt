/*
 * Hands out builders for new OkHttp clients derived from a common base.
 */
package com.weldato.hourglasstime.core.network.httpclient

import okhttp3.OkHttpClient

interface OkHttpBaseClientProvider {
    fun newBuilder(): OkHttpClient.Builder
}
