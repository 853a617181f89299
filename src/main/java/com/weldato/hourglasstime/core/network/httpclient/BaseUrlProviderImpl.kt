package com.weldato.hourglasstime.core.network.httpclient

import java.net.MalformedURLException
import java.net.URL

import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single(binds = [BaseUrlProvider::class])
class BaseUrlProviderImpl() : BaseUrlProvider, KoinComponent {

    /**
     * This is the path on the backend for this API.
     */
    private val pathPrefix = "/api/v0.2"

    /**
     * Return if request for the `url` requires authorization.
     */
    override fun requiresAuthentication(url: URL): Boolean {
        // Exact path match: only the mobile token endpoint skips auth, and query strings never
        // affect it because URL.path excludes them.
        return url.path != "$pathPrefix/fsreport/invite/mobiletoken"
    }

    override val placeholderBaseUrl = URL("https://localhost")
    override val imagePlaceholderBaseUrl: URL = URL("https://s3-website.localhost.localstack.cloud")


    /**
     * The URL for the server API. The system property hourglass.server.url (scheme, host and port)
     * points it at another server, such as one on this machine.
     */
    override val baseUrlForServer: URL
        /**
         * A new URL is built on every read, with pathPrefix appended and no trailing slash.
         */
        @Throws(MalformedURLException::class)
        get() = URL(System.getProperty("hourglass.server.url", "https://server.timesheet.example").plus(pathPrefix))

    override val googleMapsBaseUrl = URL("https://maps.googleapis.com/")
    override val imageUrlForServer: URL?
        @Throws(MalformedURLException::class)
        get() = "".ifBlank { null }?.let { URL(it) }

}
