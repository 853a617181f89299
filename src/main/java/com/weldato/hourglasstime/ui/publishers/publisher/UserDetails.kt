/*
 * Renders an editable, scrolling form for one user, split into cards for personal data, contacts,
 * address, status-related data and free-text comments, and adds a dialog for the result of a save.
 * UserDetailsView reads everything from UIState. It passes each section the current User or
 * Address, plus a read-only flag built from the caller's flag and the permission booleans in the
 * state. No section keeps its own copy of the data. Every edit builds a copy with one property
 * changed and hands it to onUserChange or onAddressChange, so typed text only appears once the
 * caller supplies an updated UIState. Until UIState holds a user, the only thing that happens is a
 * one-off load request.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.Appointment
import com.weldato.hourglasstime.models.Gender
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserStatus
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.LabelWithDatePicker
import com.weldato.hourglasstime.ui.common.SaveDialog
import com.weldato.hourglasstime.ui.common.hgCardColors
import com.weldato.hourglasstime.ui.helpers.AppPreviewAnnotations
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.publishers.publisher.UserDetailsViewModel.UIState
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.OnOrBeforeDateValidator
import com.weldato.hourglasstime.ui.utils.RangeDateValidator
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.throwable
import com.weldato.hourglasstime.ui.utils.openDial
import com.weldato.hourglasstime.ui.utils.toErrorValidationFields
import com.weldato.hourglasstime.ui.utils.toStringResource

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatter.ISO_DATE
import java.time.format.DateTimeFormatter.ofPattern

import unnamed.LabelWithSelectableValue
import unnamed.LabelWithToggleValue

/**
 * Present details for the selected User and possible actions.
 */
@Composable
fun UserDetailsView(
    uiState: UIState,
    readOnly: Boolean,
    onRefreshUser: (loadCached: Boolean) -> Unit,
    onUserChange: (User) -> Unit,
    onAddressChange: (Address) -> Unit,
    onEmergencyContactRequest: () -> Unit,
    onSaveUserDismiss: () -> Unit,
    onSaveUserStatus: () -> Unit
) {
    // With no user loaded, nothing is drawn and the data is only requested, because every field of
    // the form below reads from a non-null user.
    if (uiState.user == null)
        // Keyed on Unit, the effect runs once when this branch enters composition and not on later
        // recompositions. If the user becomes null again after the form was shown, the branch
        // re-enters composition and the request is sent again. The call passes true as loadCached.
        LaunchedEffect(Unit) {
            // Initial request for the user details
            onRefreshUser(true)
        }
    else {
        // All cards sit in one vertically scrolling column, so the combined sections can be taller
        // than the screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only this section also becomes read-only when the state lacks
            // hasUpdateUsersPermission; the contact and status sections below follow only the
            // caller's readOnly flag.
            UserPersonalDetails(
                user = uiState.user,
                readOnly = readOnly || !uiState.hasUpdateUsersPermission,
                dateTimeFormatter = uiState.dateTimeFormatter,
                onUserChange = onUserChange
            )
            Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))

            // The permission flag only decides whether the emergency contact entry is shown; what
            // a tap on it does is left entirely to onEmergencyContactRequest.
            UserContacts(
                user = uiState.user,
                readOnly = readOnly,
                canViewEmergencyContacts = uiState.hasViewEmergencyContactsPermission,
                onUserChange = onUserChange,
                onEmergencyContactRequest = onEmergencyContactRequest
            )
            Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))

            // The address card needs view permission plus either an existing address or the right
            // to update it. With view permission, no address and no update right, the card is
            // skipped instead of shown empty.
            if(uiState.hasViewAddressPermission &&
                (uiState.userAddress != null || uiState.canUpdateAddress)) {
                // When no address exists yet but updating is allowed, a blank Address() is shown
                // so one can be started. The first keystroke sends a copy of that blank address
                // with a single field set.
                UserAddress(
                    address = uiState.userAddress ?: Address(),
                    readOnly = readOnly || !uiState.canUpdateAddress,
                    onAddressChange = onAddressChange
                )
                Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))
            }

            UserSpiritualDetails(
                user = uiState.user,
                readOnly = readOnly,
                dateTimeFormatter = uiState.dateTimeFormatter,
                onUserChange = onUserChange
            )
            Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))

            // Comments get a card of their own, as the last field of the form, which is why the
            // keyboard action is Done rather than Next. The text may wrap, with at most three
            // lines visible.
            Card(colors = hgCardColors())
            {
                Column(
                    modifier = Modifier.padding(
                        vertical = HGTheme.localPaddings.tiny,
                        horizontal = HGTheme.localPaddings.default
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null comment shows as an empty field. Any edit stores the typed string, so
                    // clearing the field stores an empty string rather than null.
                    OutlinedTextField(
                        value = uiState.user.comments?: "",
                        onValueChange = { onUserChange(uiState.user.copy(comments = it)) },
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = readOnly,
                        label = `ComposableSingletons$UserDetails`.`lambda$889114350`,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        singleLine = false, maxLines = 3
                    )
                }
            }

            Spacer(modifier = Modifier.height(HGTheme.localPaddings.large))
        }

        // A completed save takes precedence, and the failure branch is only checked when
        // saveCompleted is false, so the two dialogs never appear together. Dismissing the success
        // dialog calls onSaveUserDismiss.
        if (uiState.saveCompleted) SaveDialog(
            onDismiss = onSaveUserDismiss
        ) else if(uiState.saveUserStatus?.isFailure == true) {
            // The failed result is unwrapped to its throwable, then to the list of fields that
            // failed validation; either step can yield null.
            val errorFields = uiState.saveUserStatus?.throwable?.toErrorValidationFields()
            // The text is chosen in three tiers: one line per invalid field, joined with newlines;
            // otherwise the throwable's localized message; otherwise the generic unknown-error
            // string. For example, two invalid fields give a two-line message, each line the
            // invalid-input template filled with that field's label resource. A failure with no
            // fields and a null message falls through the Elvis operator to the generic text.
            val errorMsg = if(errorFields?.isNotEmpty() == true) {
                // Show invalid fields and chain the final string together
                errorFields.map { stringResource(
                    R.string.popup_error_body_invalid_input, stringResource(User.fieldToStringResource(it))
                )}.joinToString("\n")
            } else with(uiState.saveUserStatus?.throwable) {
                // If no error array is passed, display underlying error message, if any
                this?.localizedMessage
            } ?: stringResource(R.string.general_unknown_error)

            // Closing this dialog calls onSaveUserStatus. Because the dialog is driven by state,
            // it stays on screen for as long as saveUserStatus still holds a failure.
            ErrorDialog(errorMsg, onSaveUserStatus)
        }
    }
}

/**
 * Shows the name fields, birth date, gender and family-contact flag for one user. Each control
 * reports a change as a copy of user with just that property replaced.
 */
@Composable
fun UserPersonalDetails(
    user: User,
    readOnly: Boolean = false,
    dateTimeFormatter: DateTimeFormatter,
    onUserChange: (User) -> Unit
) {
    Card(colors = hgCardColors())
    {
        Column(
            modifier = Modifier.padding(
                vertical = HGTheme.localPaddings.tiny,
                horizontal = HGTheme.localPaddings.default
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each name field shows null as an empty string. An untouched null stays null, but any
            // edit, even deleting every character, stores a string. ImeAction.Next moves focus
            // from one field to the next.
            OutlinedTextField(
                value = user.firstName?: "",
                onValueChange = { onUserChange(user.copy(firstName = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-1167633184`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = user.lastName?: "",
                onValueChange = { onUserChange(user.copy(lastName = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$1614547287`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = user.middleName?: "",
                onValueChange = { onUserChange(user.copy(middleName = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$1692668376`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = user.suffix?: "",
                onValueChange = { onUserChange(user.copy(suffix = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$1770789465`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = user.descriptor?: "",
                onValueChange = { onUserChange(user.copy(descriptor = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$1848910554`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            // The bound given to OnOrBeforeDateValidator is the earliest of the baptism and PII
            // consent dates that are set, or today if neither is set. For example, with baptism
            // five years ago and consent two years ago, the bound is the date five years ago.
            LabelWithDatePicker(
                label = stringResource(R.string.userinfo_birth),
                value = user.birthDate,
                contentDescription = stringResource(R.string.userinfo_birth),
                readOnly = readOnly,
                dateTimeFormatter = dateTimeFormatter,
                selectableDates = OnOrBeforeDateValidator(
                    listOf(user.baptismDate, user.piiConsentDate).filterNotNull().minOrNull()
                        ?: LocalDate.now()
                ),
                onSelect = {
                    onUserChange(
                        user.copy(
                            birth = it?.let {
                                // The picked date is written as an ISO string into birth, while
                                // the picker reads back birthDate. A null selection sets birth to
                                // null.
                                it.formattedLocalDate(ISO_DATE)
                            }
                        )
                    )
                }
            )
            // Only the two listed genders can be picked, and a null gender renders as empty text
            // through textFor.
            LabelWithSelectableValue(
                label = stringResource(R.string.userinfo_gender),
                value = user.gender,
                textFor = { it?.toStringResource() ?: "" },
                availableValues = listOf(Gender.Male, Gender.Female),
                readOnly = readOnly,
                onSelectChange = {
                    onUserChange(user.copy(gender = it))
                }
            )
            LabelWithToggleValue(
                label = stringResource(R.string.userinfo_family_contact),
                value = user.isFamilyContact,
                readOnly = readOnly,
                onCheckedChange = { onUserChange(user.copy(isFamilyContact = it)) }
            )
        }
    }
}

/**
 * Shows email, three phone numbers and, when permitted, an entry for emergency contacts. Edits go
 * out through onUserChange as copies of user.
 */
@Composable
fun UserContacts(
    user: User,
    readOnly: Boolean = false,
    canViewEmergencyContacts: Boolean = true,
    onUserChange: (User) -> Unit,
    onEmergencyContactRequest: () -> Unit
) {
    // The context is read here during composition because openDial is called from click handlers,
    // and composition locals can't be read there.
    val context = LocalContext.current
    Card(colors = hgCardColors())
    {
        Column(
            modifier = Modifier.padding(
                vertical = HGTheme.localPaddings.tiny,
                horizontal = HGTheme.localPaddings.default
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Email uses the default keyboard. As with the name fields, null is shown as an empty
            // string, and any edit stores a string.
            OutlinedTextField(
                value = user.email?: "",
                onValueChange = { onUserChange(user.copy(email = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-1201220870`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            // The phone fields ask for a number keyboard. The call button appears only while the
            // stored number is neither null nor blank, and it passes exactly that stored string to
            // openDial.
            OutlinedTextField(
                value = user.cellPhone?: "",
                onValueChange = { onUserChange(user.copy(cellPhone = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$807020131`,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ), trailingIcon = {
                    if (!user.cellPhone.isNullOrBlank())
                        IconButton(
                            onClick = { context.openDial(user.cellPhone) }) {
                            Icon(Icons.Filled.Phone, contentDescription = null)
                        }
                },
                singleLine = true
            )
            // Same call-button rule as the cell phone, applied to homePhone.
            OutlinedTextField(
                value = user.homePhone?: "",
                onValueChange = { onUserChange(user.copy(homePhone = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-160940798`,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ), trailingIcon = {
                    if (!user.homePhone.isNullOrBlank())
                        IconButton(
                            onClick = { context.openDial(user.homePhone) }) {
                            Icon(Icons.Filled.Phone, contentDescription = null)
                        }
                },
                singleLine = true
            )
            // Same call-button rule again, applied to otherPhone. A null value here shows an empty
            // field and no button.
            OutlinedTextField(
                value = user.otherPhone?: "",
                onValueChange = { onUserChange(user.copy(otherPhone = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-1128901727`,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ), trailingIcon = {
                    if (!user.otherPhone.isNullOrBlank())
                        IconButton(
                            onClick = { context.openDial(user.otherPhone) }) {
                            Icon(Icons.Filled.Phone, contentDescription = null)
                        }
                },
                singleLine = true
            )

            // The row spans the full width and the whole of it is clickable, so a tap anywhere on
            // the entry forwards to onEmergencyContactRequest.
            if(canViewEmergencyContacts)
                Row(
                    modifier = Modifier.fillMaxWidth().clickable {
                        onEmergencyContactRequest()
                    },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    ListItem(
                        headlineContent = {
                            `ComposableSingletons$UserDetails`.`lambda$1166512151`()
                        },
                        leadingContent = {
                            `ComposableSingletons$UserDetails`.`lambda$988757395`()
                        },
                        trailingContent = {
                            `ComposableSingletons$UserDetails`.`lambda$-129423118`()
                        }
                    )
                }
        }
    }
}

/**
 * Shows the six address fields. Each edit calls onAddressChange with a copy of address in which
 * one field is replaced, so the caller must store that copy for the text to change. A null field
 * is shown as empty, and any edit stores a string.
 */
@Composable
fun UserAddress(
    address: Address,
    readOnly: Boolean = false,
    onAddressChange: (Address) -> Unit
) {
    Card(colors = hgCardColors())
    {
        Column(
            modifier = Modifier.padding(
                vertical = HGTheme.localPaddings.tiny,
                horizontal = HGTheme.localPaddings.default
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedTextField(
                value = address.line1?: "",
                onValueChange = { onAddressChange(address.copy(line1 = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-1446204766`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = address.line2?: "",
                onValueChange = { onAddressChange(address.copy(line2 = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-989990901`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = address.city?: "",
                onValueChange = { onAddressChange(address.copy(city = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-88922966`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = address.state?: "",
                onValueChange = { onAddressChange(address.copy(state = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$812144969`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = address.postalCode?: "",
                onValueChange = { onAddressChange(address.copy(postalCode = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$1713212904`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
            OutlinedTextField(
                value = address.country?: "",
                onValueChange = { onAddressChange(address.copy(country = it)) },
                modifier = Modifier.fillMaxWidth(),
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-1680686457`,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true
            )
        }
    }
}

/**
 * Shows status, appointment, branch reporting, anointed, baptism date, first month and pioneer ID.
 * Several controls are enabled only when other properties of the same user allow it. Changing
 * status, gender or baptism therefore changes what is editable here once the caller recomposes
 * with the new user.
 */
@Composable
fun UserSpiritualDetails(
    user: User,
    readOnly: Boolean = false,
    dateTimeFormatter: DateTimeFormatter,
    onUserChange: (User) -> Unit,
) {
    Card(colors = hgCardColors())
    {
        Column(
            modifier = Modifier.padding(
                vertical = HGTheme.localPaddings.tiny,
                horizontal = HGTheme.localPaddings.default
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The status picker offers a fixed list of eight UserStatus values in this order, and
            // a null status renders as empty text.
            LabelWithSelectableValue(
                label = stringResource(R.string.userinfo_publisher_type),
                value = user.status,
                availableValues = listOf(
                    UserStatus.StudentOnly,
                    UserStatus.Unbaptized,
                    UserStatus.Baptized,
                    UserStatus.ContinuousAuxiliary,
                    UserStatus.RegularPioneer,
                    UserStatus.SpecialPioneer,
                    UserStatus.FieldMissionary,
                    UserStatus.Visitor
                ),
                textFor = { it?.toStringResource() ?: "" },
                readOnly = readOnly,
                onSelectChange = {
                    onUserChange(user.copy(status = it))
                },
            )
            // Appointment is enabled only when gender is Male and isBaptized is true, and a null
            // appointment shows "-". When the control becomes disabled the stored appointment is
            // left unchanged and is still displayed.
            LabelWithSelectableValue(
                label = stringResource(R.string.userinfo_appointment),
                value = user.appointment,
                availableValues = listOf(Appointment.MS, Appointment.Elder),
                textFor = { it?.toStringResource() ?: "" },
                readOnly = readOnly,
                noSelectionLabel = "-",
                enabled = user.gender == Gender.Male && user.isBaptized,
                onSelectChange = {
                    onUserChange(user.copy(appointment = it))
                },
            )
            // Branch reporting is enabled only when isBaptized is true.
            LabelWithToggleValue(
                label = stringResource(R.string.userinfo_reports_to_branch),
                value = user.reportsToBranch,
                enabled = user.isBaptized,
                readOnly = readOnly,
                onCheckedChange = { onUserChange(user.copy(reportsToBranch = it)) }
            )
            // Anointed is nullable, so comparing it with true shows null as off. Toggling always
            // writes a definite Boolean back.
            LabelWithToggleValue(
                label = stringResource(R.string.userinfo_anointed),
                value = user.anointed == true,
                enabled = user.isBaptized,
                readOnly = readOnly,
                onCheckedChange = { onUserChange(user.copy(anointed = it)) }
            )
            // The selectable range depends on whether a birth date is set. With one, baptism can
            // run from birth up to one week after today. Without one, only the upper bound of one
            // week after today applies. For example, a user born thirty years ago can pick any day
            // from birth until next week.
            LabelWithDatePicker(
                label = stringResource(R.string.userinfo_baptism),
                value = user.baptismDate,
                contentDescription = stringResource(R.string.userinfo_baptism),
                readOnly = readOnly,
                dateTimeFormatter = dateTimeFormatter,
                selectableDates = if(user.birthDate != null) {
                    user.birthDate?.let {
                        RangeDateValidator(it, LocalDate.now().plusWeeks(1))
                    }
                } else {
                    OnOrBeforeDateValidator(LocalDate.now().plusWeeks(1))
                },
                onSelect = {
                    onUserChange(
                        user.copy(
                            baptism = it?.let {
                                // As with birth, the pick is stored as an ISO string in baptism
                                // and read back through baptismDate; a null pick clears it.
                                it.formattedLocalDate(ISO_DATE)
                            }
                        )
                    )
                }
            )
            // This date is kept at month precision. The stored year-month is shown as the first
            // day of that month, with the full month name and year, and the picker allows nothing
            // after today. The field stays read-only unless isPublisher is true.
            LabelWithDatePicker(
                label = stringResource(R.string.userinfo_first_month),
                value = user.firstMonthYearDate?.let { it.atDay(1) },
                contentDescription = stringResource(R.string.userinfo_first_month),
                readOnly = readOnly || !user.isPublisher,
                dateTimeFormatter = ofPattern("MMMM yyyy"),
                isMonthYearOnly = true,
                selectableDates = OnOrBeforeDateValidator(LocalDate.now()),
                onSelect = {
                    onUserChange(
                        user.copy(
                            firstMonth = it?.let {
                                // Only the year and month of the picked date are kept, in the form
                                // yyyy-MM, so picking the 15th of a month stores just that month.
                                // Clearing the picker stores null.
                                it.formattedLocalDate(ofPattern("yyyy-MM"))
                            }
                        )
                    )
                }
            )
            // The pioneer ID is held as an Int. Input is reduced to its digits and parsed: "12a3"
            // stores 123, an empty field stores null, and a digit string too large for Int also
            // parses to null. The value is redisplayed with toString, so typing "007" shows as 7
            // after recomposition. Editing is only possible while status is RegularPioneer.
            OutlinedTextField(
                value = user.pioneerId?.toString() ?: "",
                onValueChange = {
                    onUserChange(user.copy(pioneerId = it.filter {it.isDigit()}.toIntOrNull()))
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = user.status == UserStatus.RegularPioneer,
                readOnly = readOnly,
                label = `ComposableSingletons$UserDetails`.`lambda$-2052395073`,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                singleLine = true
            )
        }
    }
}

/**
 * Preview of personal details with sample names, a birth date fifty years ago and gender Female.
 * The callback is empty, so edits in the preview are not kept.
 */
@AppPreviewAnnotations
@Composable
private fun UserPersonalDetails_Preview() {
    PreviewHelper {
        UserPersonalDetails(
            user = User(
                id = 0,
                firstName = "John",
                lastName = "Doe",
                middleName = "T",
                suffix = "Jr",
                descriptor = "Administrator",
                birth = LocalDate.now().minusYears(50).format(ISO_DATE),
                gender = Gender.Female,
                isFamilyContact = false
            ),
            dateTimeFormatter = ISO_DATE,
            onUserChange = {}
        )
    }
}

/**
 * In this contacts preview only cellPhone is non-blank, so only that field shows a call button.
 * The emergency entry appears because canViewEmergencyContacts keeps its default of true.
 */
@AppPreviewAnnotations
@Composable
private fun UserContacts_Preview() {
    PreviewHelper {
        UserContacts(
            user = User(
                id = 0, firstName = null, lastName = null, middleName = null, suffix = null, descriptor = null,
                email = "",
                cellPhone = "(123) 456-7890",
                homePhone = "",
                otherPhone = null
            ),
            onUserChange = {},
            onEmergencyContactRequest = {}
        )
    }
}

/**
 * Address preview with line2 null, which shows as an empty second line.
 */
@AppPreviewAnnotations
@Composable
private fun UserAddress_Preview() {
    PreviewHelper {
        UserAddress(
            address = Address(
                line1 = "100 Sample Street",
                line2 = null,
                city = "Sampletown",
                state = "ST",
                postalCode = "00000",
                country = "US"
            ),
            onAddressChange = {}
        )
    }
}

/**
 * Preview of the status section with gender Male and status Baptized, so whether the appointment
 * control is enabled depends only on isBaptized.
 */
@AppPreviewAnnotations
@Composable
private fun UserSpiritualDetails_Preview() {
    PreviewHelper {
        UserSpiritualDetails(
            user = User(
                id = 0, firstName = null, lastName = null, middleName = null, suffix = null, descriptor = null,
                appointment = null, status = UserStatus.Baptized,
                anointed = false, reportsToBranch = false,
                gender = Gender.Male,
                baptism = LocalDate.now().minusYears(5).format(ISO_DATE)
            ),
            dateTimeFormatter = ISO_DATE,
            onUserChange = {}
        )
    }
}

/**
 * Full-screen preview. A user is supplied so the form renders instead of the load request, and the
 * other UIState fields keep their constructor defaults.
 */
@AppPreviewAnnotations
@Composable
private fun UserDetails_Preview() {
    PreviewHelper {
        UserDetailsView(
            uiState = UIState(
                user = User(
                    id = 0,
                    firstName = "John",
                    lastName = "Doe",
                    middleName = null, suffix = null, descriptor = null
                ),
            ),
            readOnly = false,
            onRefreshUser = {},
            onUserChange = {},
            onSaveUserDismiss = {},
            onAddressChange = {},
            onEmergencyContactRequest = {},
            onSaveUserStatus = {}
        )
    }
}
