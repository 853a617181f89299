/*
 * Lists the name formats, each stored by its serialized name.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NameFormat {

    @SerialName("first") First,
    @SerialName("last") Last,
    /**
     * It has no SerialName, so it is serialized as "Hungarian".
     */
    Hungarian
    ;

}
