/*
 * Checks under Robolectric, with a plain Application instead of the app's own, that a string, a
 * formatted string, a colour and a drawable resolve to the expected values.
 */
package com.weldato.hourglasstime

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The app's resources, built by aapt from src/main/res, resolve through the committed R ids. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun stringColourAndDrawableResolve() {
        assertEquals("Hourglass", context.getString(R.string.Hourglass))
        assertEquals("Song 12", context.getString(R.string.schedules_song__0025d, 12))
        // 0xFF795548 is a Long literal. toInt keeps its low 32 bits, which gives the negative ARGB
        // Int that getColor returns.
        assertEquals(0xFF795548.toInt(), context.getColor(R.color.hourglassBrown))
        val logo = context.getDrawable(R.drawable.ic_hourglass_logo_brown)
        assertNotNull(logo)
        // intrinsicWidth is in pixels, so 48 matches only at a density where one dp is one pixel.
        assertEquals(48, logo!!.intrinsicWidth)
        assertEquals(48, logo.intrinsicHeight)
    }
}
