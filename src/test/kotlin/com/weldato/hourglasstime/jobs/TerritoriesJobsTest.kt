package com.weldato.hourglasstime.jobs

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.service.LocationService
import com.weldato.hourglasstime.stubs.backend.StubBackend
import com.weldato.hourglasstime.stubs.device.DeviceGeocoder
import com.weldato.hourglasstime.stubs.device.DeviceLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import java.time.Duration
import java.util.Locale

/** J47–J52: territories, their addresses and visits, as publishers and servants use them. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp", shadows = [DeviceGeocoder::class])
class TerritoriesJobsTest : JobTest() {
    /** Waits until the stand-in answered [call] (e.g. "GET scheduling/territory") with success. */
    private fun waitServed(call: String) = compose.waitUntil(20_000) {
        backend.requestLog.any { it.startsWith(call.replaceFirst(" ", " ${StubBackend.API}/") + " 2") }
    }

    /** Clicks an enabled clickable node showing [text], by default the last (sheets come after the screen). */
    private fun clickLast(text: String, substring: Boolean = false, index: Int = -1) {
        val node = hasText(text, substring) and hasClickAction() and isEnabled()
        compose.waitUntil(20_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        if (index < 0) compose.onAllNodes(node).onLast().performClick() else compose.onAllNodes(node)[index].performClick()
    }

    private fun clickIcon(description: String, index: Int = 0) {
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size > index }
        compose.onAllNodesWithContentDescription(description)[index].performClick()
    }

    /** Paul, the territory servant, opens his checked-out territory 1 from Home. */
    private fun openPaulsTerritory() {
        openAppAs("INVITE-PAUL-PIONEER")
        click("1 — North Riverside")
        waitForText("Addresses (3)")
    }

    /** John, the elder, opens the territory servant's overview from Congregation. */
    private fun openServantView() {
        openAppAs()
        click("Congregation")
        click("Territories")
        waitForText("Something near the hall")
    }

    @Test // J10: a push notification's link, tapped while the app is open
    fun pushLinkOpensMyTerritoriesInTheRunningApp() {
        openAppAs("INVITE-PAUL-PIONEER")
        val tap = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("hgLink", "https://app.fieldreports.example/territories")
        scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        waitForText("My territories")
    }

    @Test
    fun j47_publisherSeesHerTerritoryAndRequestsAnother() {
        // Paul's Home lists his territory under "Territories", whose "All" (the first on Home) opens the list
        openAppAs("INVITE-PAUL-PIONEER")
        waitForText("Territories")
        clickLast("All", index = 0)
        waitForText("My territories")
        waitForText("1 — North Riverside")
        waitForText("3 — Market Street")
        clickLast("Request")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Close to home")
        clickLast("Request")
        waitServed("POST scheduling/territory/my/request")
        waitForText("Close to home")
    }

    @Test
    fun j48_territoryDetailShowsNotesAddressesAndRecords() {
        openPaulsTerritory()
        waitForText("Start at the park.")
        waitForText("9 Park Ln", substring = true)
        waitForText("Dog in the yard")
        waitForText("Records")
    }

    @Test
    fun j48_holderReturnsTheTerritoryAndChecksItOutAgain() {
        openPaulsTerritory()
        // the first Return is his own check-out's (the records list has one too)
        clickLast("Return", index = 0)
        waitServed("PUT scheduling/territory/my/return/1")
        clickLast("Check out")
        waitServed("POST scheduling/territory/my/checkout/1")
        waitForText("Return")
    }

    @Test
    fun j49_servantChecksOutARequestedTerritory() {
        openServantView()
        click("Something near the hall")
        clickLast("2 — Hill Road")
        waitServed("PUT scheduling/territory/records")
        // the fulfilled request is deleted and territory 2 shows its new holder
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Something near the hall")).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(20_000) {
            compose.onAllNodes(hasText("2 — Hill Road") and hasText("Checked out to", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun j50_addressShowsItsDetailsAndTakesAStatus() {
        openPaulsTerritory()
        clickLast("9 Park Ln", substring = true)
        waitForText("Garcia family")
        waitForText("Interested in the brochure")
        clickLast("Not at home")
        waitServed("PUT scheduling/territory/addresses/")
    }

    @Test
    fun j51_addressVisitIsLogged() {
        openPaulsTerritory()
        // the top bar's New adds an address; each address row's New opens its visits (sorted: 5, 7, 9 Park Ln; the top bar's comes last)
        clickIcon("New", 2)
        waitForText("Address Visits")
        waitForText("Interested in the brochure")
        clickIcon("AutoMirrored.Filled.PlaylistAdd")
        click("Save")
        waitServed("POST scheduling/territory/addresses/visits")
    }

    @Test
    fun j52_addressSearchFindsAddressesByText() {
        openServantView()
        clickIcon("Search")
        waitForText("Address details")
        compose.onNode(hasSetTextAction()).performTextInput("Market")
        // the search waits for a 500 ms pause in typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitServed("GET scheduling/territory/addresses/search")
        waitForText("300 Market St", substring = true)
        assertEquals(0, compose.onAllNodes(hasText("5 Park Ln", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun j53_currentLocationFillsANewAddress() {
        DeviceLocation.placeAt(Address(Locale.US).apply {
            latitude = 39.7817; longitude = -89.6501
            subThoroughfare = "11"; thoroughfare = "Park Ln"; locality = "Springfield"; adminArea = "IL"; postalCode = "62701"
        })
        openPaulsTerritory()
        // the app hands LocationService the device's fused client as MainActivity does
        koin<LocationService>().setFusedLocationProviderClient(DeviceLocation.client)
        // the top bar's New (after the three address rows') opens a new address
        clickIcon("New", 3)
        clickLast("Use my location")
        // Paul declines the location permission: the app's note shows, nothing is filled
        scenario!!.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        waitForText("Your location is used to show the nearest territories")
        assertEquals(0, compose.onAllNodes(hasText("Springfield") or hasText("39.7817", substring = true)).fetchSemanticsNodes().size)
        // allowed, the current location fills the point and the address found there
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(ACCESS_FINE_LOCATION)
        clickLast("Use my location")
        waitForText("39.7817, -89.6501")
        listOf("11 Park Ln", "Springfield", "Illinois", "62701").forEach { waitForText(it) }
    }
}
