/*
 * Checks which request URLs BaseUrlProviderImpl lets through without authentication: of the URLs
 * tried, just the invite mobile-token exchange under the provider's base URL is exempt.
 */
package com.weldato.hourglasstime.core.network.httpclient

import java.net.URL
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseUrlProviderImplTest {
    @Test
    fun onlyTheInviteTokenExchangeGoesWithoutAuth() {
        val provider = BaseUrlProviderImpl()
        val base = provider.baseUrlForServer.toString()

        assertFalse(provider.requiresAuthentication(URL("$base/fsreport/invite/mobiletoken")))
        assertTrue(provider.requiresAuthentication(URL("$base/fsreport/whoami")))
        assertTrue(provider.requiresAuthentication(URL("$base/fsreport/invite/7")))
        // A mobiletoken path on another host and path still needs authentication.
        assertTrue(provider.requiresAuthentication(URL("https://server.timesheet.example/auth/refresh/mobiletoken")))
    }
}
