/*
 * Defines the navigation destination for one publisher's screen, keyed by a required integer
 * userId in the path and an optional tab type in the query. The invoke overloads turn arguments
 * into a Direction string that follows the route pattern. The argsFrom overloads read them back
 * from a Bundle or SavedStateHandle. Content then passes them to PublisherScreen.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.navtype.publisherTabTypeEnumNavType
import com.weldato.hourglasstime.ui.publishers.publisher.PublisherScreen
import com.weldato.hourglasstime.ui.publishers.publisher.PublisherTabType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

public data object PublisherScreenDestination : BaseRoute(), TypedDestinationSpec<PublisherScreenDestinationNavArgs> {
    override val baseRoute: String = "publisher_screen"

    /**
     * The userId path segment is required, but the query value can be left out because arguments
     * declares it nullable with a null default.
     */
    override val route: String = "publisher_screen/{userId}?showOnlyPublisherTabType={showOnlyPublisherTabType}"

    public override fun invoke(navArgs: PublisherScreenDestinationNavArgs): Direction = this(
        userId = navArgs.userId,
        showOnlyPublisherTabType = navArgs.showOnlyPublisherTabType)

    /**
     * Appends the serialized userId as a path segment, then ?showOnlyPublisherTabType= and the
     * serialized tab type; the query key is always written, even for null.
     */
    public operator fun invoke(userId: Int, showOnlyPublisherTabType: PublisherTabType? = null):
            Direction =
                Direction(
                            baseRoute +
                                    "/${intNavType.serializeValue(userId)}" +
                                    "?" +
                                    "showOnlyPublisherTabType=${publisherTabTypeEnumNavType
                                        .serializeValue(showOnlyPublisherTabType) }"
                )

    /**
     * These names must match the route placeholders and the keys read in argsFrom; the getter
     * rebuilds the list on each access.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(navArgument("userId"){type = intNavType},
                navArgument("showOnlyPublisherTabType"){nullable = true
                 defaultValue=null
                 type = publisherTabTypeEnumNavType})

    @Composable
    override fun DestinationScope<PublisherScreenDestinationNavArgs>.Content() {
        // Destructuring follows the declaration order of PublisherScreenDestinationNavArgs: userId
        // first, then the tab type.
        val (userId, showOnlyPublisherTabType) = navArgs
        PublisherScreen(
            navigator = destinationsNavigator,
            userId = userId,
            showOnlyPublisherTabType = showOnlyPublisherTabType)
    }

    public override fun toString(): String = "PublisherScreenDestination"

    /**
     * A missing userId throws a RuntimeException, while an absent tab type stays null.
     */
    public override fun argsFrom(bundle: Bundle?): PublisherScreenDestinationNavArgs =
        PublisherScreenDestinationNavArgs(userId = intNavType.safeGet(bundle, "userId")?:
                throw RuntimeException("'userId' argument is mandatory, but was not present!"),
                showOnlyPublisherTabType = publisherTabTypeEnumNavType.safeGet(bundle, "showOnlyPublisherTabType"))

    /**
     * Same rules as the Bundle overload, reading through get instead of safeGet.
     */
    public override fun argsFrom(savedStateHandle: SavedStateHandle):
            PublisherScreenDestinationNavArgs = PublisherScreenDestinationNavArgs(userId =
            intNavType.get(savedStateHandle, "userId")?:
            throw RuntimeException("'userId' argument is mandatory, but was not present!"),
                showOnlyPublisherTabType = publisherTabTypeEnumNavType.get(savedStateHandle, "showOnlyPublisherTabType"))
}
