/*
 * Defines sample users for Compose previews and builds them from an address and two emergency
 * contacts. Only user1 is exposed through values; user2 and address1 are in the companion and are
 * reached by direct reference. user1 carries both emergency contacts, while user2 sets
 * congregation, home phone, birth and baptism and passes no email or emergency contacts.
 */
package com.weldato.hourglasstime.ui.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.Appointment
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.Gender
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserStatus
import kotlin.uuid.Uuid

class UserPreviewProvider : PreviewParameterProvider<User> {
    /**
     * Because only user1 is yielded, a preview parameterized by this provider shows only John Do.
     */
    override val values = sequenceOf(user1)

    companion object {
        // Neither user is given this address; it has a null line2 and a hyphenated postal code.
        val address1 = Address(
            id = 6,
            line1 = "123 Main St",
            line2 = null,
            city = "Tuskaloosa",
            state = "AL",
            postalCode = "11292-2939",
            country = "US"
        )

        // The unnamed nulls are positional and rely on EmergencyContact's constructor order, so
        // reordering that constructor can shift them onto other fields.
        val emergencyContact1 = EmergencyContact(
            id = 1,
            name = "User emergency 1",
            addressLine1 = "123 Main St",
            null,
            city = "Tuskaloosa",
            state = "AL",
            postalCode = "11292-2939",
            country = "US",
            null,
            cellPhone = "15 90000-0000",
            homePhone = "15 3000-0000",
            null,
            comments = "Father"
        )

        // Differs from emergencyContact1 only in id, name and addressLine1, and keeps the same
        // phones and the comment "Father".
        val emergencyContact2 = EmergencyContact(
            id = 2,
            name = "User emergency 2",
            addressLine1 = "456 Main St",
            null,
            city = "Tuskaloosa",
            state = "AL",
            postalCode = "11292-2939",
            country = "US",
            null,
            cellPhone = "15 90000-0000",
            homePhone = "15 3000-0000",
            null,
            comments = "Father"
        )

        // uuid is Uuid.random(), so it differs on every class load. Anything comparing uuid across
        // runs will not match. Its id is reused as the userId in AssignmentPreviewProvider.
        val user1 = User(
            firstName = "John",
            lastName = "Do",
            middleName = null,
            suffix = null,
            descriptor = null,
            email = "jode@example.com",
            cellPhone = "555-3245",
            gender = Gender.Male,
            appointment = Appointment.Elder,
            status = UserStatus.Baptized,
            id = 11,
            uuid = Uuid.random(),
            emergencyContacts = listOf(
                emergencyContact1,
                emergencyContact2
            )
        )

        // This user is not in values. Like user1, it gets a new random uuid each time the class
        // loads, and every parameter it does not pass keeps its default.
        val user2 = User(
            uuid = Uuid.random(),
            firstName = "Abigail",
            lastName = "Smith",
            middleName = null,
            suffix = null,
            descriptor = null,
            id = 1425365,
            congregationId = 14346,
            cellPhone = "11 99999-9999",
            homePhone = "207 4444-1123",
            status = UserStatus.RegularPioneer,
            birth = "1961-09-12",
            baptism = "2003-11-01",
            gender = Gender.Female
        )
    }
}
