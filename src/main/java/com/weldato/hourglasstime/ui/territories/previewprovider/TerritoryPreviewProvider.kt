/*
 * Supplies sample territories for Compose previews. The provider's values sequence yields nothing,
 * so previews reach the three fixtures through the companion object. Each fixture holds a GeoJSON
 * MultiPolygon boundary string, and only the first has an address.
 */
package com.weldato.hourglasstime.ui.territories.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress

class TerritoryPreviewProvider : PreviewParameterProvider<Territory> {
    /**
     * The sequence builder has no body, so a preview fed by this provider gets zero instances.
     */
    override val values: Sequence<Territory> = sequence { }

    /**
     * Holding the fixtures here lets a preview use them without creating a provider.
     */
    companion object {
        /**
         * GeoJSON puts longitude before latitude, and each ring closes by repeating its first
         * point. Only the polygon places this territory.
         */
        val territoryMap1 = Territory(
            id = 48303,
            number = "1.A",
            locality = "Kingdom Hall",
            business = false, url = null, notes = null, disabled = false,
            addresses = listOf(
                TerritoryAddress(
                    15738,
                    48303,
                    addressLine1 = "Rua Exemplo, 100",
                    lang = "pt",
                    lastWorkedOn = "2023-06-01",
                    city = "Tatuí",
                    state = "Vila Sao Paulo",
                    postalCode = "00000-000"
                )
            ),
            boundaries =
            "{\"type\": \"MultiPolygon\", \"coordinates\": [[[[-47.856864, -23.344453], [-47.856424, -23.344861], [-47.855088, -23.347102], [-47.856043, -23.34758], [-47.856864, -23.344453]]]]}"
        )

        /**
         * Both this ring and the first contain the segment from (-47.856043, -23.34758) to
         * (-47.856864, -23.344453), so the two shapes border each other. The empty address list
         * covers a territory with none.
         */
        val territoryMap2 = Territory(
            id = 48304,
            number = "1.B",
            locality = "Kingdom Hall",
            business = false, url = null, notes = null, disabled = false,
            addresses = emptyList(),
            boundaries =
            "{\"type\": \"MultiPolygon\", \"coordinates\": [[[[-47.856864, -23.344453], [-47.857025, -23.34463], [-47.857368, -23.34494], [-47.857502, -23.345093], [-47.856435, -23.346856], [-47.856043, -23.34758], [-47.856864, -23.344453]]]]}"
        )

        /**
         * Four positions, the last repeating the first, make this ring a triangle.
         */
        val territoryMap3 = Territory(
            id = 48305,
            number = "1.C",
            locality = "Kingdom Hall",
            business = false, url = null, notes = null, disabled = false,
            addresses = emptyList(),
            boundaries =
            "{\"type\": \"MultiPolygon\", \"coordinates\": [[[[-47.857486, -23.345127], [-47.858049, -23.345688], [-47.857105, -23.346949], [-47.857486, -23.345127]]]]}"
        )
    }
}
