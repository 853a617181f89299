package com.weldato.hourglasstime.ui.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.models.Country
import com.weldato.hourglasstime.models.Locale
import com.weldato.hourglasstime.models.NameFormat
import com.weldato.hourglasstime.models.Timezone

class CongregationPreviewProvider : PreviewParameterProvider<Congregation> {
    override val values = sequenceOf(congregation)

    companion object {
        // The unnamed null arguments depend on the Congregation constructor's parameter order, so
        // reordering that constructor can shift them onto other parameters. The sample midweek
        // meeting is on day 4 at 19:30:00, the weekend meeting on day 7 at 10:00:00.
        val congregation = Congregation(
            id = 5,
            guid = "abcdefgh-1234-abcd-1234-abcdef123456",
            name = "test cong",
            number = 999,
            locale = Locale(
                id =  1,
                code = "en",
                name = "English",
                symbol = "E"
            ),
            country = Country(
                id = 1,
                code = "US",
                name = "United States",
                dateFormat = "mm/dd/yyyy",
                nameFormat = NameFormat.Last,
                addressFormat = "csp",
                paperSize = "A4"
            ),
            timezone = Timezone(
                id = 36,
                name = "America/New_York",
                offset = "-05:00",
                countryCode = "US"
            ),
            null,
            null,
            wmDow = 7,
            wmTime = "10:00:00",
            mmDow = 4,
            mmTime = "19:30:00",
            null,
            null,
            null,
            null,
            null,
            isUnmanaged = false
        )
    }
}
