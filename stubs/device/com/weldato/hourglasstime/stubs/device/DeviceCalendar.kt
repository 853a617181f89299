// Stand-in for the device's calendar (the CalendarContract provider), which Robolectric doesn't have:
// an in-memory ContentProvider holding calendars (_id, display name) and the events the app inserts,
// queries by their columns and deletes. Set up by the runs that need it, never by the app.
package com.weldato.hourglasstime.stubs.device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import org.robolectric.Robolectric

class DeviceCalendar : ContentProvider() {
    val calendars = mutableListOf<Map<String, Any?>>()
    val events = mutableListOf<Map<String, Any?>>()
    private var lastId = 0L

    override fun onCreate() = true

    private fun table(uri: Uri) = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> calendars
        "events" -> events
        else -> throw IllegalArgumentException("no table for $uri")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val rows = table(uri).filter { it.matches(selection, selectionArgs) }
        val columns = projection ?: rows.flatMap { it.keys }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] }) } }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ++lastId
        table(uri) += values!!.keySet().associateWith { values.get(it) } + (CalendarContract.Events._ID to id)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val gone = table(uri).filter { it.matches(selection, selectionArgs) }
        table(uri).removeAll(gone)
        return gone.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null

    /** A selection of `column op ?` terms joined by AND, each compared with its argument (as numbers when both are). */
    private fun Map<String, Any?>.matches(selection: String?, args: Array<String>?): Boolean =
        selection == null || selection.split(" AND ").withIndex().all { (i, term) ->
            val (column, op) = term.trim().split(" ")
            val value = this[column]?.toString() ?: return@all false
            val arg = args!![i]
            val order = if (value.toLongOrNull() != null && arg.toLongOrNull() != null) value.toLong().compareTo(arg.toLong())
            else value.compareTo(arg)
            when (op) {
                "=" -> order == 0
                "<" -> order < 0
                "<=" -> order <= 0
                ">" -> order > 0
                ">=" -> order >= 0
                else -> throw IllegalArgumentException("operator $op")
            }
        }

    companion object {
        /** Registers the calendar under CalendarContract.AUTHORITY for this run, holding calendars of the given [names]. */
        fun install(vararg names: String): DeviceCalendar =
            Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY).apply {
                names.forEach { calendars += mapOf(CalendarContract.Calendars._ID to ++lastId, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME to it) }
            }
    }
}
