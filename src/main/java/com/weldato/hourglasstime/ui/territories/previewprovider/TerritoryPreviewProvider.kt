package com.weldato.hourglasstime.ui.territories.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress

class TerritoryPreviewProvider : PreviewParameterProvider<Territory> {
    /**
     * The sequence is empty, so a preview fed by this provider gets no parameters; the sample
     * territories are reached through the companion object.
     */
    override val values: Sequence<Territory> = sequence { }

    companion object {
        /**
         * GeoJSON puts longitude before latitude, and each ring closes by repeating its first
         * point. With lat and lng null, only the polygon places this territory.
         */
        val territoryMap1 = Territory(
            id = 48303,
            name = "1.A",
            type = "Kingdom Hall",
            addresses = listOf(
                TerritoryAddress(
                    15738,
                    48303,
                    addr = "Rua Exemplo, 100",
                    language = "pt",
                    date = "2023-06-01",
                    city = "Tatuí",
                    county = "São Paulo",
                    state = "Vila Sao Paulo",
                    zip = "00000-000"
                )
            ),
            lng = null,
            lat = null,
            geoJson =
            "{\"type\": \"MultiPolygon\", \"coordinates\": [[[[-47.856864, -23.344453], [-47.856424, -23.344861], [-47.855088, -23.347102], [-47.856043, -23.34758], [-47.856864, -23.344453]]]]}"
        )

        /**
         * Shares two vertices with territoryMap1 and has no addresses, covering the empty-list
         * case.
         */
        val territoryMap2 = Territory(
            id = 48304,
            name = "1.B",
            type = "Kingdom Hall",
            addresses = emptyList(),
            lng = null,
            lat = null,
            geoJson =
            "{\"type\": \"MultiPolygon\", \"coordinates\": [[[[-47.856864, -23.344453], [-47.857025, -23.34463], [-47.857368, -23.34494], [-47.857502, -23.345093], [-47.856435, -23.346856], [-47.856043, -23.34758], [-47.856864, -23.344453]]]]}"
        )

        /**
         * A triangle: four points, because the first repeats to close the ring.
         */
        val territoryMap3 = Territory(
            id = 48305,
            name = "1.C",
            type = "Kingdom Hall",
            addresses = emptyList(),
            lng = null,
            lat = null,
            geoJson =
            "{\"type\": \"MultiPolygon\", \"coordinates\": [[[[-47.857486, -23.345127], [-47.858049, -23.345688], [-47.857105, -23.346949], [-47.857486, -23.345127]]]]}"
        )
    }
}
