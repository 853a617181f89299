package com.weldato.hourglasstime

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.repository.StandInTest
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app as a user starts it: MainActivity opened by an invite link, against the back-end stand-in.
 * Writes what the screen shows to target/screen.png and target/screen.txt.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : StandInTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun inviteLinkOpensTheHomeScreenOfItsUser() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.timecard.example/invite/accept/INVITE-JOHN-ELDER"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use { scenario ->
            // signed in, the app asks once for the notification permission: the user declines it
            waitForText("No thanks")
            compose.onNodeWithText("No thanks").performClick()
            // the home screen shows the signed-in elder's reports and this week's assignments from the server
            waitForText("My reports")
            waitForText("Replace air filters")
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            File("target/screen.txt").writeText(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        }
    }
}
