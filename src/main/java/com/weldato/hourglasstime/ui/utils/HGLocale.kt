/*
 * Lazily loads two raw JSON resources into process-wide caches on this singleton: a map from
 * country key to its state list, and world locales keyed by code with names swapped for
 * device-language names. Each lookup that takes a Context triggers the load on first use. The
 * Context-free localizedLanguageName never loads, so it returns the bare code until a
 * Context-taking call has filled the locale cache.
 */
package com.weldato.hourglasstime.ui.utils

import android.content.Context
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.repository.model.HGCountryState
import com.weldato.hourglasstime.repository.model.HGWorldLocale
import java.text.Collator
import java.util.Locale
import kotlin.io.use
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

object HGLocale {
    var collator: Collator = Collator.getInstance(Locale.getDefault())

    private var countryStates: Map<String, List<HGCountryState>> = mapOf()
    private var worldLocaleMap: Map<String, HGWorldLocale> = mapOf()

    private fun countryStates(context: Context): Map<String, List<HGCountryState>> {
        // The cache is only tested for emptiness, so a resource that decodes to an empty map is
        // read again on every call.
        if (countryStates.isEmpty()) {
            context.resources.openRawResource(R.raw.states).use { inputStream ->
                countryStates = Json.decodeFromStream(
                    MapSerializer(String.serializer(), ListSerializer(HGCountryState.serializer())),
                    inputStream)
            }

        }
        return countryStates
    }

    fun getState(context: Context, country: String, abbr: String): HGCountryState? {
        val states = countryStates(context)
        // Only the state code is normalized, so "ca" matches "CA", but the country key must match
        // exactly; either miss yields null.
        val uppercaseStateCode = abbr.uppercase(Locale.ROOT)

        return states[country]?.firstOrNull { it.abbr == uppercaseStateCode }
    }

    fun getStates(context: Context, country: String): List<HGCountryState> {
        val states = countryStates(context)
        return states[country] ?: listOf()
    }

    fun worldLocales(context: Context): List<HGWorldLocale> {
        if (worldLocaleMap.isEmpty()) {
            context.resources.openRawResource(R.raw.locales).use { inputStream ->
                val locales = Json.decodeFromStream(ListSerializer(HGWorldLocale.serializer()), inputStream)
                // Replace each name with the language name in the device's locale, when one is known
                val localizedLocales = locales.map {
                    val localeName = Locale(it.code).displayLanguage
                    // If no display name is available, displayLanguage returns the code itself, so
                    // the entry from the resource is kept as is.
                    if (!it.code.equals(localeName, ignoreCase = true)) {
                        HGWorldLocale(it.code, localeName)
                    } else {
                        it
                    }
                }
                // associateBy keeps the last entry for a duplicate code and preserves first-seen
                // insertion order.
                worldLocaleMap = localizedLocales.associateBy { it.code }
            }
        }
        return worldLocaleMap.values.toList()
    }

    fun localizedLanguageName(context: Context, code: String): String {
        if (worldLocaleMap.isEmpty()) {
            worldLocales(context)
        }
        return worldLocaleMap[code]?.locname ?: code
    }

    /**
     * Reads the cache without loading it.
     */
    fun localizedLanguageName(code: String): String {
        return worldLocaleMap[code]?.locname ?: code
    }
}
