package com.weldato.hourglasstime.ui.utils

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.models.RedactedCongregation

/**
 * Holds either a left or a right value; two holders are equal when they hold equal values on the
 * same side.
 */
sealed class Either<out L, out R> {
    private data class Left<out L>(val value: L) : Either<L, Nothing>()
    private data class Right<out R>(val value: R) : Either<Nothing, R>()

    val leftOrNull: L? get() = (this as? Left)?.value
    val rightOrNull: R? get() = (this as? Right)?.value

    companion object {
        fun <L> left(value: L): Either<L, Nothing> = Left(value)
        fun <R> right(value: R): Either<Nothing, R> = Right(value)
    }
}

/**
 * A label that is either ready text or a string resource, resolved when shown.
 */
sealed class UIStringOrResource {
    data class StringValue(val value: String) : UIStringOrResource()
    data class StringResource(@StringRes val resId: Int) : UIStringOrResource()

    @Composable
    fun asString(): String = when (this) {
        is StringValue -> value
        is StringResource -> stringResource(resId)
    }
}

/**
 * The congregations of users from other congregations: user id to congregation id, and the
 * congregations by id.
 */
data class UserCong(
    val userCongs: Map<Int, Int> = emptyMap(),
    val congregations: Map<Int, RedactedCongregation> = emptyMap(),
) {
    /** The name of the user's other congregation; empty for users of the own congregation. */
    fun congName(userId: Int): String =
        userCongs[userId]?.let { congregations[it]?.name } ?: ""
}
