/*
 * Supplies two fixed sample addresses to Compose previews through PreviewParameterProvider, one
 * with no second address line and one with both lines filled.
 */
package com.weldato.hourglasstime.ui.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Address

class AddressPreviewProvider : PreviewParameterProvider<Address> {
    override val values = sequenceOf(address1, address2)

    companion object {
        val address1 = Address(
            id = 1,
            line1 = "400 Broome St",
            line2 = null,
            city = "New York",
            state = "NY",
            postalCode = "10013",
            country = "USA"
        )

        // Sets line2 and a hyphenated postal code, so previews also cover an address with two
        // lines.
        val address2 = Address(
            id = 2,
            line1 = "Avenida Central, 100",
            line2 = "Bairro Modelo",
            city = "Caraguatatuba",
            state = "SP",
            postalCode = "00000-000",
            country = "BR"
        )
    }
}
