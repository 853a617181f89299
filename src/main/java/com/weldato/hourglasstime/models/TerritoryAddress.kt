package com.weldato.hourglasstime.models

import androidx.compose.ui.graphics.toArgb
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.secure.Secure
import com.weldato.hourglasstime.models.secure.serializers.SecureProperty
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An address within a territory. Read and written through TerritoryAddressSerializer, which
 * encrypts the SecureProperty fields for a congregation with an E2E key; every field but the two
 * ids may be left out.
 */
@Serializable(with = TerritoryAddressSerializer::class)
data class TerritoryAddress(
    val id: Int,
    val territoryId: Int,
    @SecureProperty val name: String? = null,
    @SecureProperty val addressLine1: String? = null,
    @SecureProperty val addressLine2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postalCode: String? = null,
    val lang: String? = null, // language code, e.g. "pt"
    @SecureProperty val notes: String? = null,
    val locationType: TerritoryAddressLocationType? = null,
    val status: TerritoryAddressStatus? = null,
    val lastWorkedOn: String? = null, // ISO date
    @SecureProperty val location: MapPoint? = null,
    val hideOnMap: Boolean = false,
    val tags: List<HGTag>? = null,
    val visits: List<TerritoryAddressVisit>? = null,
    @SerialName("e2e_iv") override val e2eIv: String? = null,
) : Secure {
    // An address carrying the global "dnc" tag is not to be called on.
    val doNotCall: Boolean by lazy { tags?.any { it.global && it.name == "dnc" } == true }

    val lastWorked: LocalDate? by lazy { lastWorkedOn?.let { LocalDate.parse(it) } }

    val painterResourceId: Int by lazy {
        when {
            doNotCall -> R.drawable.baseline_block_24
            locationType == TerritoryAddressLocationType.Business -> R.drawable.baseline_location_city_24
            locationType == TerritoryAddressLocationType.Residence -> R.drawable.baseline_home_24
            else -> R.drawable.location_on_24px
        }
    }

    /**
     * Red for do-not-call, else the hue of the status colour; blue without a status.
     */
    val markerHue: Float by lazy {
        when {
            doNotCall -> BitmapDescriptorFactory.HUE_RED
            status == null || status == TerritoryAddressStatus.Unknown -> BitmapDescriptorFactory.HUE_BLUE
            else -> FloatArray(3).also { android.graphics.Color.colorToHSV(status.tintColor.toArgb(), it) }[0]
        }
    }

    /**
     * The address on one line, blank parts left out, e.g. "100 Main St, Apt 2, Springfield, IL 62701".
     */
    override fun toString(): String =
        listOf(addressLine1, addressLine2, city, listOfNotNull(state, postalCode).joinToString(" "))
            .filterNot { it.isNullOrBlank() }
            .joinToString(", ")
}
