/*
 * Declares the navigation destination for the emergency contacts screen, which needs one integer
 * userId. Callers build a Direction by appending the serialized userId to the base route. The host
 * matches it against the route pattern and argument list, and argsFrom reads the value back from a
 * Bundle or SavedStateHandle. Content then hands that userId, with the navigator, to the screen.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts.EmergencyContactsScreen
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object EmergencyContactsScreenDestination : BaseRoute(), TypedDestinationSpec<EmergencyContactsScreenDestinationNavArgs> {

    override fun invoke(navArgs: EmergencyContactsScreenDestinationNavArgs): Direction = invoke(navArgs.userId)

    operator fun invoke(userId: Int): Direction {
        // For userId 42 this yields emergency_contacts_screen/42, which fills the {userId} slot of
        // route.
        return Direction(baseRoute + "/" + intNavType.serializeValue(userId))
    }

    override val baseRoute: String = "emergency_contacts_screen"

    /**
     * The placeholder name must match the "userId" key used in arguments and in both argsFrom
     * methods, or the value is not found and argsFrom throws.
     */
    override val route: String = "$baseRoute/{userId}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("userId") {
                type = intNavType
            }
        )

    @Composable
    override fun DestinationScope<EmergencyContactsScreenDestinationNavArgs>.Content() {
        // Destructuring takes the data class's first component, which is userId.
        val (userId) = navArgs
        EmergencyContactsScreen(destinationsNavigator, userId)
    }

    override fun argsFrom(bundle: Bundle?): EmergencyContactsScreenDestinationNavArgs {
        val userId = intNavType.safeGet(bundle, "userId")
            ?: throw RuntimeException("'userId' argument is mandatory, but was not present!")
        return EmergencyContactsScreenDestinationNavArgs(userId)
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): EmergencyContactsScreenDestinationNavArgs {
        val userId = intNavType.get(savedStateHandle, "userId")
            ?: throw RuntimeException("'userId' argument is mandatory, but was not present!")
        return EmergencyContactsScreenDestinationNavArgs(userId)
    }

    override fun toString(): String = "EmergencyContactsScreenDestination"
}
