package com.weldato.hourglasstime.jobs

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.repository.AuthRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J05, J07: unlocking an end-to-end encrypted congregation, and a session the server no longer accepts. */
@RunWith(AndroidJUnit4::class)
class SessionJobsTest : JobTest() {
    @Test
    fun j05_masterPasswordUnlocksTheCongregationsEncryptedAddresses() {
        // Ruth Miller's congregation Lakeside keeps its territory addresses encrypted (stubs/backend/README.md)
        launch("https://app.timecard.example/invite/accept/INVITE-RUTH-LAKESIDE")
        waitForText("Congregation master password")
        compose.onNode(hasSetTextAction()).performTextInput("riverside-master-2025")
        click("OK")
        waitForText("Please check the value for Congregation master password.")
        compose.onNode(hasSetTextAction()).performTextReplacement("lakeside-master-2025")
        click("OK")
        click("No thanks")
        click("L1 — Lakeside North")
        waitForText("18 Shore Dr", substring = true)
    }

    @Test
    fun j07_sessionNoLongerAcceptedShowsTheOverlayAndSignsOut() {
        openAppAs()
        backend.update("users", 1, mapOf("isRevoked" to true))
        // pulling the home screen down refreshes whoami, which the server now answers with 401
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        waitForText("Signed out")
        click("Sign out")
        // the session is cleared and the home screen gives way to the signed-out sign-in screen
        waitForText("Confirm your email address")
        assertFalse(koin<AuthRepository>().currentAuthState.isAuthenticated)
        assertTrue(compose.onAllNodesWithText("My reports").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Signed out").fetchSemanticsNodes().isEmpty())
    }
}
