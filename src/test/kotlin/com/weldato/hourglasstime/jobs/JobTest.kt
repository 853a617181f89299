package com.weldato.hourglasstime.jobs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.repository.StandInTest
import org.junit.After
import org.junit.Rule

/**
 * Base of the job tests: the app started as a user starts it, signed in through an invite link
 * against the back-end stand-in, on its home screen.
 */
abstract class JobTest : StandInTest() {
    @get:Rule
    val compose = createEmptyComposeRule()
    var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text)[0].performClick()
    }

    /** Opens the app by an invite link of the seed. */
    fun launchWithInvite(invite: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.timecard.example/invite/accept/$invite"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        scenario = ActivityScenario.launch(link)
    }

    /** Opens the app by an invite link of the seed and waits for the home screen. */
    fun openAppAs(invite: String = "INVITE-JOHN-ELDER") {
        launchWithInvite(invite)
        click("No thanks")
        waitForText("My reports")
    }
}
