/*
 * Shared Kotlin extensions for the app's UI and data layers, grouped by concern: Koin lookups,
 * JSON encoding and decoding, AsyncWork flows, invite-token handling, permission checks, and text,
 * name and color formatting for Compose screens. The two JSON configurations at the bottom are the
 * only serializers the JSON helpers use; the isLenient flag picks between them. Throwable.log uses
 * toJsonOrNull for its properties, and toJsonOrNull calls log when encoding fails. asyncOpFlow
 * produces the InProgress, Successful and Failure values that the onEach* operators react to.
 * Several helpers resolve dependencies through the global Koin get, so Koin must be started before
 * they run.
 */
package com.weldato.hourglasstime.ui.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.core.ConsumableEvent
import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.AVAttendantAssignmentType
import com.weldato.hourglasstime.models.Appointment
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.Gender
import com.weldato.hourglasstime.models.MMFlag
import com.weldato.hourglasstime.models.MMPart
import com.weldato.hourglasstime.models.MMPartType
import com.weldato.hourglasstime.models.NameFormat
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserStatus
import com.weldato.hourglasstime.models.Whoami
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.repository.SessionRepository
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsService
import com.weldato.hourglasstime.ui.common.CursorSelectionBehaviour
import com.weldato.hourglasstime.ui.theme.HGTheme
import io.reactivex.rxjava3.core.Observable
import java.io.Serializable
import java.text.Normalizer
import java.util.EnumSet
import java.util.Locale
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Returns the receiver's toString(), or an empty string for null; a non-null value whose
 * toString() is empty also yields an empty string.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Any?.toNonNullString(): String {
    return this?.toString() ?: ""
}

/**
 * Returns the names of the validation error details only when the throwable is a
 * ServerResponseException that carries them; any other throwable, or a missing detail list, gives
 * an empty list.
 */
fun Throwable.toErrorValidationFields(): List<String> {
    return (this as? ServerResponseException)?.validationError?.errorDetails?.map { it.name }.orEmpty()
}

/**
 * Sends the throwable to the Crashlytics service and to Timber together with the given properties
 * serialized as JSON, then returns the same throwable so callers can chain or rethrow it.
 */
fun Throwable.log(
    properties: () -> Map<String, Any?> = { emptyMap() }
): Throwable {
    // Each value is turned into a string separately, so one failing toString() becomes a message
    // for that entry only; if the properties lambda throws, a single propertiesError entry
    // replaces the whole map.
    val safeProperties = try {
        properties().mapValues { entry ->
            kotlin.runCatching { entry.value?.toString() ?: "(null)" }
                .getOrElse { "Failed toString(): ${it.message}" }
        }
    } catch (thr: Throwable) {
        mapOf<String, String>("propertiesError" to thr.toString())
    }

    // The exception is recorded before serialization, so it still reaches Crashlytics even when
    // toJsonOrNull returns null.
    get<HourglassFirebaseCrashlyticsService>().recordException(this)
    val stringMap = safeProperties.toJsonOrNull()
    Timber.e(this, "throwable log: %s", stringMap)
    return this
}

/**
 * Builds two letters from the first character and, when secondText is null, from the last
 * non-blank space-separated word: "Ada Lovelace" gives "AL", "Ada" gives "AA" because its only
 * word is also its last, and an empty string gives "". A non-null secondText supplies the second
 * letter from its own first character instead.
 */
inline fun String.getInitials(secondText: String? = null): String {
    val first = if (isNotEmpty()) {
        this.substring(0, 1)
    } else {
        ""
    }
    val second = if (secondText == null) {
        val lastInitial = split(" ").asReversed().firstOrNull { it.trim().isNotEmpty() }
        if (lastInitial?.isNotEmpty() == true) {
            lastInitial.substring(0, 1)
        } else if (length > 1) {
            substring(1, 2)
        } else {
            ""
        }
    } else {
        if (secondText.isNotEmpty()) {
            secondText.substring(0, 1)
        } else {
            ""
        }
    }
    return "$first$second"
}

/**
 * Lazy Koin lookup: the instance is resolved from the global container on first access, not when
 * the delegate is created.
 */
inline fun <reified T : Any> inject(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> ParametersHolder)? = null
) = KoinJavaComponent.inject<T>(T::class.java, qualifier, parameters)

/**
 * Eager Koin lookup that resolves T by its reified class each time it is called and throws if no
 * definition matches.
 */
inline fun <reified T : Any> get(
    qualifier: Qualifier? = null,
    noinline parameters: (() -> ParametersHolder)? = null
): T {
    return KoinJavaComponent.get(T::class.java, qualifier, parameters)
}

/**
 * Drops events that are already consumed and consumes the rest, so each event payload is delivered
 * at most once across subscribers; a null from consume() throws here.
 */
fun <T : Any> Observable<ConsumableEvent<T>>.consumeEvent(): Observable<T> {
    return filter { !it.isConsumed }
        .map { it.consume()!! }
}

/**
 * Encodes with the serializer resolved from the reified type T, not the runtime class, so a value
 * held as a supertype is encoded with that supertype's serializer. On failure the error is logged
 * with the object and null is returned.
 */
@OptIn(ExperimentalSerializationApi::class)
inline fun <reified T : Any> T.toJsonOrNull(isLenient: Boolean = false): String? {
    return try {
        val json = if (isLenient) jsonSerializerLenient else jsonSerializerStrict
        json.encodeToString(json.serializersModule.serializer<T>(), this)
    } catch (thr: Throwable) {
        thr.log { mapOf("object" to this) }
        null
    }
}

/**
 * Same encoding as toJsonOrNull, but failures propagate to the caller instead of being logged.
 */
@OptIn(ExperimentalSerializationApi::class)
@Throws(Exception::class)
inline fun <reified T : Any> T.toJsonOrThrow(isLenient: Boolean = false): String {
    val json = if (isLenient) jsonSerializerLenient else jsonSerializerStrict
    return json.encodeToString(json.serializersModule.serializer<T>(), this)
}

/**
 * Decodes with the reified type's serializer and throws on malformed JSON or on a type mismatch
 * that coerceInputValues cannot absorb.
 */
@Throws(Exception::class)
inline fun <reified T> String.fromJsonOrThrow(isLenient: Boolean = false): T {
    val json = if (isLenient) jsonSerializerLenient else jsonSerializerStrict
    return json.decodeFromString(json.serializersModule.serializer<T>(), this)
}

/**
 * A null receiver returns null without decoding; a non-null string that fails to decode still
 * throws.
 */
@Throws(Exception::class)
inline fun <reified T : Any> String?.fromJson(isLenient: Boolean = false): T? {
    if (this == null) return null
    val json = if (isLenient) jsonSerializerLenient else jsonSerializerStrict
    return json.decodeFromString(json.serializersModule.serializer<T>(), this)
}

/**
 * Moves the block's execution onto the IO dispatcher through flowOn, while collectors still
 * receive the emissions in their own context.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T : Any> asyncOpFlowOnIO(
    dispatcher: CoroutineDispatcherProvider,
    noinline block: suspend () -> T
): Flow<AsyncWork<T>> = asyncOpFlow(block)
    .flowOn(dispatcher.io())

/**
 * Emits InProgress first and then exactly one terminal value: Successful with the block's result,
 * or Failure with whatever the block threw.
 */
fun <T : Any> asyncOpFlow(block: suspend () -> T): Flow<AsyncWork<T>> = flow {
    emit(AsyncWork.InProgress())
    val result: AsyncWork<T> = try {
        AsyncWork.Successful(successValue = block())
    } catch (thr: Throwable) {
        AsyncWork.Failure(thr)
    }
    emit(result)
}

/**
 * Allows you to return the success value or `null` if is not success.
 */
val <T> AsyncWork<T>.successValue: T?
    get() = (this as? AsyncWork.Successful<T>)?.successValue

/**
 * Allows you to return the error value or `null` if there is no error.
 */
val <T> AsyncWork<T>.throwable: Throwable?
    get() = (this as? AsyncWork.Failure<T>)?.throwable

/**
 * Runs the handler for each Successful item and passes every item through unchanged, so downstream
 * collectors still see InProgress and Failure.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T : Any> Flow<AsyncWork<T>>.onEachSuccess(
    crossinline handleSuccess: suspend (T) -> Unit
): Flow<AsyncWork<T>> {
    return onEach { work ->
        when (work) {
            is AsyncWork.Successful -> {
                handleSuccess(work.successValue)
            }
            is AsyncWork.Failure, is AsyncWork.InProgress -> Unit
        }
    }
}

/**
 * Same as onEachSuccess, but T has no Any bound, so it also applies to flows whose success value
 * is nullable.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> Flow<AsyncWork<T>>.onEachSuccessOrNull(
    crossinline handleSuccess: suspend (T) -> Unit
): Flow<AsyncWork<T>> {
    return onEach { work ->
        when (work) {
            is AsyncWork.Successful -> {
                handleSuccess(work.successValue)
            }
            is AsyncWork.Failure, is AsyncWork.InProgress -> Unit
        }
    }
}

/**
 * Runs the handler for each Failure's throwable and re-emits every item unchanged.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T : Any> Flow<AsyncWork<T>>.onEachFailure(
    crossinline handleThrowable: suspend (Throwable) -> Unit
): Flow<AsyncWork<T>> {
    return onEach { work ->
        when (work) {
            is AsyncWork.Successful, is AsyncWork.InProgress -> Unit
            is AsyncWork.Failure -> handleThrowable(work.throwable)
        }
    }
}

/**
 * T is unbounded and null elements pass through, so this applies to flows with nullable success
 * types and to flows of nullable AsyncWork.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> Flow<AsyncWork<T>?>.onEachFailureOrNull(
    crossinline handleThrowable: suspend (Throwable) -> Unit
): Flow<AsyncWork<T>?> {
    return onEach { work ->
        when (work) {
            is AsyncWork.Successful, is AsyncWork.InProgress, null -> Unit
            is AsyncWork.Failure -> handleThrowable(work.throwable)
        }
    }
}

/**
 * Extra key checked before the intent's URI when looking for an invite token.
 */
const val INTENT_EXTRA_HOURGLASS_TOKEN = "invitetoken"
/**
 * Starts authentication with an invite token when the intent carries one, either as the extra or
 * in its data URI path. Intents without a token are left alone.
 */
fun Intent.updateInviteTokenIfAvailable() {
    val host = data
    // The extra wins over the URI. Otherwise the path /invite/accept/abc gives "abc",
    // /invite/smpw/accept/abc also gives "abc", and any other segment count or prefix gives null.
    val inviteToken: String? = getStringExtra(INTENT_EXTRA_HOURGLASS_TOKEN)
        ?: host?.pathSegments?.let { segments: List<String> ->
            if (segments.size == 3 && segments[0] == "invite" && segments[1] == "accept") {
                segments[2]
            } else if (segments.size == 4 && segments[0] == "invite" && segments[1] == "smpw" && segments[2] == "accept") {
                segments[3]
            } else {
                null
            }
        }
    inviteToken?.let { token ->
        Timber.d("Using the invite incoming token")
        get<SessionRepository>().authenticateWithInviteToken(token)
    }
}

/**
 * Adds two paddings side by side, resolving start and end with the current layout direction, so
 * 8dp start plus 4dp start gives 12dp start in both LTR and RTL.
 */
@Composable
fun PaddingValues.add(other: PaddingValues): PaddingValues {
    val direction = LocalLayoutDirection.current
    return PaddingValues(
        start = this.calculateStartPadding(direction) + other.calculateStartPadding(direction),
        top = this.calculateTopPadding() + other.calculateTopPadding(),
        end = this.calculateEndPadding(direction) + other.calculateEndPadding(direction),
        bottom = this.calculateBottomPadding() + other.calculateBottomPadding(),
    )
}

/**
 * Adds symmetric horizontal and vertical padding on top of the receiver; with the 0.dp defaults
 * the result equals the receiver.
 */
@Composable
fun PaddingValues.add(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): PaddingValues {
    return add(PaddingValues(horizontal = horizontal, vertical = vertical))
}

/**
 * True only when the list holds all five of these permissions; holding four of them is not enough.
 */
val List<PermissionType>.isAdmin: Boolean
    get() {
        val modEnabled = EnumSet.of(
            PermissionType.UpdateReports,
            PermissionType.UpdateUsers,
            PermissionType.ViewReportsAll,
            PermissionType.ViewUsers,
            PermissionType.ManagePermissions
        )
        return containsAll(modEnabled)
    }

/**
 * Checks the rules in order and returns at the first one that applies: a submitted report is never
 * editable, then the report's owner, an admin, a delegate of the owner, and UpdateReports holders
 * may edit, and group permissions come last.
 */
fun Report.isEditable(whoami: Whoami, selectedUserGroupId: Int?): Boolean {
    if (isSubmitted) {
        return false
    }
    if (user.id == whoami.user.id) {
        return true
    }
    if (whoami.permissions.isAdmin) {
        return true
    }
    val isDelegate = whoami.delegateUsers.any { delegateUser -> delegateUser.id == user.id }
    if (isDelegate) {
        return true
    }

    // A user without a group compares as 0 against the selected group id.
    val groupId = whoami.user.groupId ?: 0

    val isEditableByUpdateReport = whoami.permissions.contains(PermissionType.UpdateReports)
    if (isEditableByUpdateReport) {
        return true
    }

    // When UpdateReportsGroup is held, its result is final, so the Sgo rule below applies only to
    // users without that permission.
    val isEditableByUpdateReportGroup = whoami.permissions.contains(PermissionType.UpdateReportsGroup)
    if (isEditableByUpdateReportGroup) {
        return selectedUserGroupId != null && groupId == selectedUserGroupId
    }

    val isEditableByUpdateReportGroupSgo = whoami.permissions.contains(PermissionType.UpdateReportsGroupSgo)
    if (isEditableByUpdateReportGroupSgo) {
        return selectedUserGroupId != null && groupId == selectedUserGroupId && whoami.user.isGroupSgo
    }
    return false
}

/**
 * Renders a meeting part as its bold title followed by optional parts: title "Reading" with time
 * "4 min." becomes "Reading (4 min.)", and the info text follows after a space.
 */
fun MMPart.toAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append(title)
        }
        if (time.isNotBlank()) {
            append(" ($time)")
        }
        if (info.isNotBlank()) {
            append(" $info")
        }
        // Non-blank counsel text is used trimmed and in parentheses; only when it is null or blank
        // does the counsel point object add its number after an italic "th".
        val counselPointTxt = counsel_point_txt
        if (counselPointTxt != null && counselPointTxt.isNotBlank()) {
            append(" (${counselPointTxt.trim()})")
        } else {
            counsel_point?.let { counselPointObj ->
                append(" (")
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                    append("th")
                }
                append(" ${counselPointObj.number})")
            }
        }
    }
}

fun User.toDelegateUser(): DelegateUser {
    return DelegateUser(
        id = id,
        uuid = uuid,
        firstName = firstName,
        lastName = lastName,
        middleName = middleName,
        suffix = suffix,
        descriptor = descriptor,
    )
}

/**
 * A delegate without a uuid becomes a User with the nil UUID, because User needs a non-null uuid.
 */
fun DelegateUser.toUser(): User {
    return User(
        id = id,
        uuid = uuid ?: Uuid.NIL,
        firstName = firstName,
        lastName = lastName,
        middleName = middleName,
        suffix = suffix,
        descriptor = descriptor,
    )
}

/**
 * Maps an AV or attendant assignment type to a label resource; all three attendant kinds share one
 * label, and any other type falls back to the general unknown-error string.
 */
fun AVAttendantAssignmentType.avaAssignmentResource(): Int {
    return when (this) {
        AVAttendantAssignmentType.Console -> R.string.schedules_console_audio
        AVAttendantAssignmentType.Video -> R.string.schedules_console_video
        AVAttendantAssignmentType.Stage -> R.string.schedules_privileges_stage
        AVAttendantAssignmentType.Attendant,
        AVAttendantAssignmentType.ZoomAttendant,
        AVAttendantAssignmentType.SecurityAttendant -> R.string.schedules_privileges_attendant
        AVAttendantAssignmentType.Microphones -> R.string.schedules_privileges_microphones
        else -> R.string.general_unknown_error
    }
}

/**
 * Builds the text field value for a focus change. When focused, the selection follows the
 * behaviour, mirrored for RTL: with "abc" in LTR, START puts the cursor at 0, END at 3, and
 * SELECT_ALL selects 0..3. When not focused, the text keeps the default selection.
 */
inline fun FocusState.onFocusChanged(
    initialValue: String,
    behaviour: CursorSelectionBehaviour,
    direction: LayoutDirection
): TextFieldValue {
    return if (isFocused) {
        val textRange: TextRange = when (behaviour) {
            CursorSelectionBehaviour.START -> if (direction == LayoutDirection.Ltr) TextRange.Zero else TextRange(initialValue.length)
            CursorSelectionBehaviour.END -> if (direction == LayoutDirection.Ltr) TextRange(initialValue.length) else TextRange.Zero
            CursorSelectionBehaviour.SELECT_ALL -> TextRange(0, initialValue.length)
        }
        TextFieldValue(initialValue, textRange)
    } else {
        TextFieldValue(initialValue)
    }
}

@Composable
fun Gender.toStringResource(): String = stringResource(id = this.toResource())

@Composable
fun UserStatus.toStringResource(): String = stringResource(id = this.toResource())

@Composable
fun Appointment.toStringResource(): String = stringResource(id = this.toResource())

/**
 * Matches two or more whitespace characters so that gaps left by empty name parts collapse into
 * one space.
 */
private val nameTrimRegex = Regex("\\s{2,}")
/**
 * Formats a person's name in the given order. A non-blank descriptor wins unless the end-to-end
 * flags disable it; otherwise the first, middle-initial, last and suffix parts are joined by the
 * format.
 */
fun NameFormat.userDisplayName(
    first: String?,
    middle: String?,
    last: String?,
    suffix: String?,
    descriptor: String?,
): String {
    val descriptorTrim = descriptor?.trim()
    // The descriptor is preferred unless running end-to-end tests without the preferred-name label
    val useDescriptor = !HGGlobals.isE2E || HGGlobals.labelAsPreferredName
    if (useDescriptor && descriptorTrim != null && descriptorTrim.isNotBlank()) {
        return descriptorTrim
    }
    // With no first or last name the result is the trimmed descriptor even when blank or disabled
    // above, and UNICODE_UNKNOWN only when the descriptor is null.
    return if (first.isNullOrBlank() && last.isNullOrBlank()) {
        descriptorTrim ?: UNICODE_UNKNOWN
    } else {
        val middleTrim = if (middle?.isNotBlank() == true) middle.trim() else ""
        // A middle name becomes its initial with a period unless it starts with "(". With first
        // "Ann", middle "Lee", last "Cole" and suffix "Sr", First gives "Ann L. Cole (Sr)" and
        // Last gives "Cole, Ann L. (Sr)".
        val middleInitial = if (middleTrim.isNotBlank() && !middleTrim.startsWith("(")) "${middleTrim[0]}." else ""
        val suffixNormalized = if (suffix?.isNotBlank() == true) "($suffix)" else ""
        val result = when (this) {
            NameFormat.First -> "${first.orEmpty()} $middleInitial ${last.orEmpty()} $suffixNormalized"
            NameFormat.Last -> "${last.orEmpty()}, ${first.orEmpty()} $middleInitial $suffixNormalized"
            NameFormat.Hungarian -> "${last.orEmpty()} ${first.orEmpty()} $middleInitial $suffixNormalized"
        }
        // Empty parts leave double spaces, as in "Ann  Cole" without a middle name; trimming and
        // the regex reduce them to "Ann Cole".
        result.trim().replace(nameTrimRegex, " ")
    }
}

/**
 * Returns a new map with the key set to the new value, adding or replacing it; the receiver map is
 * not modified.
 */
inline fun <K, V> Map<K, V>.copyWith(key: K, newValue: V): Map<K, V> {
    return this.toMutableMap().also { theMap ->
        theMap[key] = newValue
    }.toMap()
}

/**
 * Returns a copy in which the first item matching the predicate is replaced by itemFactory(old),
 * keeping its position; with no match, itemFactory(null) is appended at the end.
 */
inline fun <T> List<T>.copyWithUpdatedOrNewItem(
    findOldItemWhere: (T) -> Boolean,
    itemFactory: (old: T?) -> T
): List<T> {
    val oldUser = withIndex().find { p -> findOldItemWhere(p.value) }
    return toMutableList()
        .also { newStatus ->
            if (oldUser == null || newStatus.set(index = oldUser.index, itemFactory(oldUser.value)) == null) {
                newStatus.add(itemFactory(null))
            }
        }
        .toList()
}

/**
 * Uppercases with the given locale and returns the first character as a string, or null for an
 * empty string.
 */
fun String.firstOrNullUpper(locale: Locale): String? {
    var result = this.uppercase(locale)
    // For locales whose language tag starts with "th", a leading run of leadingThaiVowels is
    // removed first, so the character that follows it is returned.
    if (locale.toLanguageTag().startsWith("th")) {
        result = result.replace(leadingThaiVowels, "")
    }
    return result.firstOrNull()?.toString()
}

val leadingThaiVowels = Regex("^[\\u0E40-\\u0E4C]+")

/**
 * Null and zero both give an empty string, so a zero value shows as blank; any other number uses
 * its normal decimal text.
 */
fun Int?.toStringOrEmpty(): String {
    return if (this == null || this == 0) "" else this.toString()
}

/**
 * True only when strong biometric authentication can be used right now; any other canAuthenticate
 * status, or an exception from the manager, gives false.
 */
fun Context.isBiometricAvailable(): Boolean {
    return kotlin.runCatching {
        val biometricManager = BiometricManager.from(this)
        val allowed = BiometricManager.Authenticators.BIOMETRIC_STRONG
        val result = biometricManager.canAuthenticate(allowed)
        result == BiometricManager.BIOMETRIC_SUCCESS
    }.fold(
        onSuccess = { it },
        onFailure = { false }
    )
}

/**
 * Case- and accent-insensitive substring check: both strings are NFD-decomposed, combining marks
 * are removed and both are lowercased, so "Café" contains "cafe".
 */
fun String.containsFuzzy(match: String, locale: Locale): Boolean {
    return Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace(regexNonSpaceCombining, "")
        .lowercase(locale)
        .contains(
            other = Normalizer.normalize(match, Normalizer.Form.NFD)
                .replace(regexNonSpaceCombining, "")
                .lowercase(locale)
        )
}
/**
 * Matches runs of non-spacing combining marks, which NFD decomposition splits off from accented
 * letters.
 */
val regexNonSpaceCombining = Regex("\\p{Mn}+")

/**
 * Strict configuration: unknown keys are skipped, coerceInputValues replaces invalid or null
 * values with property defaults where possible, and with explicitNulls off null properties are not
 * written.
 */
val jsonSerializerStrict = Json {
    isLenient = false
    coerceInputValues = true
    ignoreUnknownKeys = true
    prettyPrint = true
    allowStructuredMapKeys = true
    explicitNulls = false
}

/**
 * Identical to the strict configuration except that isLenient accepts relaxed JSON such as
 * unquoted strings and keys.
 */
val jsonSerializerLenient = Json {
    isLenient = true
    coerceInputValues = true
    ignoreUnknownKeys = true
    prettyPrint = true
    allowStructuredMapKeys = true
    explicitNulls = false
}

/**
 * Opens the dialer with the number filled in, without placing a call; failures such as no activity
 * handling the intent are swallowed.
 */
fun Context.openDial(phoneNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:$phoneNumber")
    kotlin.runCatching { startActivity(intent) }
}

/**
 * Placeholder name used when a person has neither a first nor a last name nor a descriptor.
 */
const val UNICODE_UNKNOWN = "\uFFFD"

/**
 * Picks the theme color for an assignment from its notification type, and for midweek meetings
 * also from the part type. Public talks, unknown types and a missing type are gray.
 */
@Composable
fun Assignment.colorForAssignment(): Color {
    return when (notification.type) {
        NotificationType.Midweek -> when (mmPart?.type) {
            MMPartType.Treasures, MMPartType.Reading, MMPartType.Dfg -> {
                // The same Treasures-group parts use treasures for dates before 2024 and
                // treasures2024 from 2024 on.
                if (assignmentDate.year < 2024) {
                    HGTheme.localColors.treasures
                } else {
                    HGTheme.localColors.treasures2024
                }
            }
            MMPartType.CBS, MMPartType.CBSReader,
            MMPartType.LocalNeeds, MMPartType.LAC -> {
                HGTheme.localColors.livingAsChristians
            }
            MMPartType.InitialCall,
            MMPartType.RV,
            MMPartType.HH, MMPartType.FmDiscussion,
            MMPartType.StudentTalk, MMPartType.StudentBibleStudy -> {
                HGTheme.localColors.applyFieldMinistry
            }
            else -> {
                // Midweek parts outside the listed groups, including a missing part, are colored
                // as reader only when the notification flag maps to Reader.
                if (MMFlag.from(notification.flag) == MMFlag.Reader) {
                    HGTheme.localColors.reader
                } else {
                    Color.Gray
                }
            }
        }
        NotificationType.Weekend -> HGTheme.localColors.weekendMeeting
        NotificationType.AVAttendant -> HGTheme.localColors.avAttendant
        NotificationType.Cleaning -> HGTheme.localColors.cleaning
        NotificationType.ConductFS -> HGTheme.localColors.conductFS
        NotificationType.PublicWitnessing -> HGTheme.localColors.publicWitnessing
        NotificationType.Memorial -> HGTheme.localColors.memorial
        NotificationType.Maintenance -> HGTheme.localColors.maintenance
        NotificationType.Custom -> HGTheme.localColors.customAssignment
        null, NotificationType.PublicTalk, NotificationType.PublicTalkOutgoing, NotificationType.Unknown -> Color.Gray
    }
}

/**
 * Reads a Serializable extra: from TIRAMISU (API 33) on it uses the typed overload with clazz, and
 * before that the untyped getter with a safe cast, which returns null on a type mismatch.
 */
inline fun <reified T : Serializable> Intent.getSerializableCompat(key: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        @Suppress("DEPRECATION")
        this.getSerializableExtra(key) as? T
    } else {
        this.getSerializableExtra(key, clazz)
    }
